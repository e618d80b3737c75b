/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.components;

/** Legend settings; nothing is drawn, so they are accepted and not kept. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setForm(LegendForm form) {
    }

    public void setDrawInside(boolean enabled) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }
}
