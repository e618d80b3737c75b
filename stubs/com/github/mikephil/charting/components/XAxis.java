/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    /**
     * The position is ignored here, though MPAndroidChart's XAxis stores it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
