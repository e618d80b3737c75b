/*
 * Draws each category's share of total spending as a pie. setupChart must run first, because it
 * loads the category palette and the no-data color that populateChart reads. populateChart reads
 * Category and TotalSum columns from a cursor, keeps their grand total in currentTotalSum, and
 * draws only slices of at least half a percent. An empty cursor instead gives one placeholder
 * slice in the no-data color and sets emptyPie.
 */
package com.dalnomex.spendingtracker.model.report;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.model.ColorAssigner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class ReportPieChart extends PieChart {
    private ColorAssigner categoryColors;
    /**
     * The sum of every row in the last populateChart call, including slices too small to draw; it
     * is 0 when the cursor was empty.
     */
    private Float currentTotalSum;
    private int noDataColor = Color.LTGRAY;
    /**
     * True when the last populateChart drew the placeholder instead of category slices.
     */
    private boolean emptyPie;

    public Float getCurrentTotalSum() {
        return currentTotalSum;
    }
    public void setCurrentTotalSum(Float totalSum) {
        currentTotalSum = totalSum;
    }
    public boolean getEmptyPie() {
        return emptyPie;
    }
    public void setEmptyPie(boolean empty) {
        emptyPie = empty;
    }

    public ReportPieChart(Context context) {
        super(context);
    }
    public ReportPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ReportPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupChart(Context context) {
        CategoryManager categoryManager = CategoryManager.getInstance(context);
        this.categoryColors = categoryManager.colorPalette;
        this.noDataColor = ContextCompat.getColor(context.getApplicationContext(), R.color.colorNoData);

        setHoleRadius(51F);
        setTransparentCircleRadius(56F);

        Description description = getDescription();
        description.setEnabled(false);

        setUsePercentValues(true);
        setDrawSlicesUnderHole(false);

        setCenterTextSize(14F);
        setHoleColor(Color.WHITE);

        setRotationAngle(210);

        // Set text inside the pie portion
        setEntryLabelColor(Color.BLACK);

        Legend legend = getLegend();
        legend.setEnabled(false);
        legend.setDrawInside(false);
        legend.setWordWrapEnabled(true);
    }

    /**
     * Populate pie chart with DB cursor
     */
    public void populateChart(Cursor categorySpendings) {

        // Color.WHITE is -1 as an int and is used here as the data set index; a negative index
        // clears any current highlight without calling the listener.
        highlightValue(0F, Color.WHITE, false);
        setHoleColor(Color.WHITE);
        ArrayList<PieEntry> entries = new ArrayList<>();
        currentTotalSum = 0F;
        PieDataSet pieDataSet;
        if (categorySpendings.getCount() == 0) {
            // A single entry of 1 fills the whole ring, so the empty state still shows a full
            // circle.
            entries.add(new PieEntry(1F));
            pieDataSet = new PieDataSet(entries, "");
            pieDataSet.setColor(noDataColor);
            setHoleColor(Color.WHITE);
            setEmptyPie(true);
        } else {
            setEmptyPie(false);
            categorySpendings.moveToFirst();
            do {
                String expenseCategory = categorySpendings.getString(categorySpendings.getColumnIndex("Category"));
                Float totalSum = categorySpendings.getFloat(categorySpendings.getColumnIndex("TotalSum"));

                currentTotalSum += totalSum;
                entries.add(new PieEntry(totalSum, expenseCategory));
            } while (categorySpendings.moveToNext());

            ArrayList<PieEntry> usedEntries = new ArrayList<>();
            // Collect the colors of the used entries in the same order
            int[] colors = new int[entries.size()];
            int i = 0;
            for (PieEntry entry : entries) {
                // Shares are measured against the full total, dropped slices included. With totals
                // 990 and 4, the second gets 4 / 994 ≈ 0.40% and is left out.
                float percent = (float) (entry.getValue() / currentTotalSum) * 100F;
                // Only spendings of at least 0.5% will be presented
                if (percent >= 0.50) {
                    usedEntries.add(entry);
                    colors[i] = categoryColors.getColor(entry.getLabel());
                    i += 1;
                }
            }
            // Define pie chart
            pieDataSet = new PieDataSet(usedEntries, "");
            pieDataSet.setColors(colors);
            pieDataSet.setSelectionShift(10f);
        }
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setHighlightEnabled(true);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);

        // Display pie chart
        setData(pieData);

        notifyDataSetChanged();

        invalidate();
    }
}
