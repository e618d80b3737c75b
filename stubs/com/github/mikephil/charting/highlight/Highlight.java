/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.highlight;

/** A selected value; only the index of its data set is read. */
public class Highlight {
    private final int dataSetIndex;

    /**
     * The x and y are dropped here, though MPAndroidChart's Highlight keeps them.
     */
    public Highlight(float x, float y, int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
