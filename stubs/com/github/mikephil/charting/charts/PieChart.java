/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    // Drawing settings, not kept
    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * Ignored here; MPAndroidChart would show slice values as percentages.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setHoleColor(int color) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setEntryLabelColor(int color) {
    }
}
