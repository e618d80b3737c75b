/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float scaleX = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return getData();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Keeps only the x factor; scaleY is ignored, unlike MPAndroidChart, which zooms both axes.
     */
    public void zoomToCenter(float scaleX, float scaleY) {
        this.scaleX *= scaleX;
    }

    public void fitScreen() {
        scaleX = 1f;
    }

    public boolean isFullyZoomedOut() {
        return scaleX <= 1f;
    }

    // Drawing and touch settings, not kept
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void enableScroll() {
    }

    /**
     * Does nothing; MPAndroidChart regroups bars by changing their entries' x values, which stay
     * unchanged here.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
    }

    public void moveViewToX(float xValue) {
    }

    public void setVisibleXRangeMinimum(float minXRange) {
    }
}
