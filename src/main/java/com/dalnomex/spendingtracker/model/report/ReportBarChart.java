/*
 * Draws spending per category across a report period as a bar chart. Each selected category is one
 * colored series, and the period has one x slot per time-of-day band, day or month. setupChart
 * must run first, because it stores the palette and currency settings that bar building reads.
 * loadPeriod then fixes the period, its slot count and its start and end strings, and queries the
 * database for each selected category. addCategory and removeCategory change the selection in
 * place, and every redraw goes through applyBarData, which sizes and groups the bars, sets the
 * axis range and scrolls to the earliest slot with data. Tapping a non-zero bar sends its category
 * and the bar's own range to the click listener.
 */
package com.dalnomex.spendingtracker.model.report;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.dalnomex.spendingtracker.data.AppHelpers;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.ColorAssigner;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportBarChart extends BarChart implements OnChartValueSelectedListener {

    /**
     * The number of x slots for the loaded period, set by loadPeriod; bar entries sit at x values
     * 0 to xValuesCount - 1.
     */
    private int xValuesCount;
    /**
     * The one-based slot of the earliest spending seen. loadPeriod resets it to xValuesCount,
     * buildBarDataSet lowers it, and applyZoom scrolls to it.
     */
    private int minVisibleIndex;
    /**
     * The period's start and end strings from ReportPeriods.getPeriodRange, passed to queries;
     * index 0 is also parsed as yyyy/MM/dd to count day offsets.
     */
    private String[] periodInterval;
    private String selectedPeriod;
    private ArrayList<String> selectedCategories;
    private OnBarEntryClickListener onBarEntryClickListener;
    private ColorAssigner categoryColors;
    private CurrencySettings formatter;

    /**
     * addCategory and removeCategory pass defaultBarWidth to applyBarData as the starting zoom.
     */
    public final float defaultBarWidth = 3F;
    public final float defaultBarSpacing = 2F;


    public String getSelectedPeriod() {
        return selectedPeriod;
    }
    public int getXValuesCount() {
        return xValuesCount;
    }
    public String[] getPeriodInterval() {
        return periodInterval;
    }
    public ArrayList<String> getSelectedCategories() {
        return selectedCategories;
    }
    public void setSelectedCategories(ArrayList<String> categories) {
        // Stores a shallow copy, so later changes to the caller's list and to the chart's
        // selection do not affect each other.
        this.selectedCategories = (ArrayList<String>) categories.clone();
    }

    public interface OnBarEntryClickListener {
        public void onBarEntryClick(String category, String[] period);
    }
    public OnBarEntryClickListener getOnBarEntryClickListener() {
        return onBarEntryClickListener;
    }
    public void setOnBarEntryClickListener(OnBarEntryClickListener onBarEntryClickListener) {
        this.onBarEntryClickListener = onBarEntryClickListener;
    }

    public ReportBarChart(Context context) {
        super(context);
    }
    public ReportBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ReportBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before loadPeriod, since buildBarDataSet reads the palette and currency settings
     * stored here.
     */
    public void setupChart(int chartBottomOffset, CurrencySettings formatter) {
        CategoryManager categoryManager = CategoryManager.getInstance(this.getContext());
        this.categoryColors = categoryManager.colorPalette;
        this.formatter = formatter;

        setOnChartValueSelectedListener(this);

        setTouchEnabled(true);
        setDrawBarShadow(false);
        setDrawValueAboveBar(true);

        Description description = getDescription();
        description.setEnabled(false);

        setMaxVisibleValueCount(60);

        setPinchZoom(false);
        setScaleXEnabled(true);
        setScaleYEnabled(false);

        setDragEnabled(true);
        enableScroll();

        // Walks every ancestor and passes false to each, so none of them is blocked from
        // intercepting touch events when setup runs.
        ViewParent parent = getParent();
        while ( parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
            parent = parent.getParent();
        }
        // Format X axis labels according to the selected period
        ReportXAxisFormatter xAxisFormatter = new ReportXAxisFormatter(this);
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1F);

        xAxis.setValueFormatter(xAxisFormatter);
        AmountValueFormatter amountFormatter = new AmountValueFormatter(); // Format axis labels as whole amounts with grouping separators

        YAxis axisLeft = getAxisLeft();
        axisLeft.setLabelCount(4, false);
        axisLeft.setValueFormatter(amountFormatter);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setSpaceTop(15F);
        axisLeft.setAxisMinimum(0F);
        axisLeft.setDrawGridLines(false);

        YAxis axisRight = getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setLabelCount(4, false);
        axisRight.setValueFormatter(amountFormatter);
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisRight.setSpaceTop(15F);
        axisRight.setAxisMinimum(0F);

        Legend legend = getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9F);
        legend.setTextSize(11F);
        legend.setXEntrySpace(4F);
    }

    /**
     * Load period chart and selected categories
     *
     * @param period Report period name
     * @param cal Calendar set to a particular period
     * @param categories Filter passed to the spending query
     * @param database Link to database
     */
    public void loadPeriod(String period, Calendar cal, ArrayList<String> categories, long account, SpendingDatabase database, float startingZoom) {
        // The slot count is set before any data set is built, because buildBarDataSet pre-fills
        // that many entries; a Monthly report for a 30-day month gives 30 slots.
        this.selectedPeriod = period;
        this.xValuesCount = countPeriodEntries(period, cal);
        // Starting at the last slot means that, if no row falls earlier, the view scrolls to near
        // the end of the period.
        this.minVisibleIndex = this.xValuesCount;
        this.periodInterval = ReportPeriods.getPeriodRange(period, cal);
        clear(); // Clear old data from bar chart

        // With no selection yet, the chart only gets an empty list and stays cleared; an empty
        // selection also leaves it cleared.
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        } else if (!selectedCategories.isEmpty()) {
            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            for (String category : selectedCategories) {
                // The categories argument is passed to every per-category query as a further
                // filter, along with the period's start and end strings and the account.
                Cursor categorySpendings = database.getCategorySpendings(
                        category,
                        this.periodInterval[0],
                        this.periodInterval[1],
                        categories,
                        account);
                // A category with no rows in the period adds no series, and its cursor is closed
                // either way.
                if (categorySpendings.getCount() >0) {
                    BarDataSet barDataSet = buildBarDataSet(category, categorySpendings);
                    barDataSets.add(barDataSet);
                }
                categorySpendings.close();
            }
            // If no selected category has rows, the chart stays cleared and no zoom is applied.
            if (barDataSets.isEmpty()) {
                return;
            }

            applyBarData(barDataSets, startingZoom);
        }
    }
    /**
     * Add a category's data set to the bar chart
     */
    public void addCategory(String category, SpendingDatabase database, ArrayList<String> tags, long account) {
        // Requires loadPeriod to have run, because it reads periodInterval and appends to
        // selectedCategories. The category joins the selection even when its query has no rows;
        // buildBarDataSet then returns null, and the existing series are redrawn unchanged.
        selectedCategories.add(category);
        Cursor categorySpendings = database.getCategorySpendings(
                category,
                this.periodInterval[0],
                this.periodInterval[1],
                tags,
                account);
        BarDataSet barDataSet = buildBarDataSet(category, categorySpendings);
        categorySpendings.close();
        ArrayList<IBarDataSet> barDataSets;
        BarData barData = getBarData();
        if (barData != null) {
            // Reuses the chart's current series list and appends to it; applyBarData then builds a
            // new BarData from that list.
            barDataSets = (ArrayList<IBarDataSet>) barData.getDataSets();
        } else {
            barDataSets = new ArrayList<>();
        }
        if (barDataSet != null) {
            barDataSets.add(barDataSet);
        }
        // defaultBarWidth, which is 3, serves as the starting zoom here, so monthly and
        // last-30-day periods are redrawn zoomed threefold along x.
        applyBarData(barDataSets, defaultBarWidth);
    }
    /**
     * Remove category data set from the bar chart and update the bar data
     */
    public void removeCategory(String category) {
        // Removes the category from the selection and drops the series whose label matches,
        // ignoring case.
        selectedCategories.remove(category);

        BarData barData = getBarData();
        if (barData == null) {
            return; // the period showed no bars
        }

        barData.removeDataSet(barData.getDataSetByLabel(category, true));

        if (barData.getDataSetCount() == 0) {
            clear();
        } else {
            ArrayList<IBarDataSet> barDataSets = (ArrayList<IBarDataSet>) barData.getDataSets();
            // groupBars moved the entries of the grouped series off whole x values. The one
            // remaining series is therefore copied with x reset to 0, 1, 2 and so on, keeping its
            // formatter, color and label.
            if (barData.getDataSetCount() == 1) {
                // Rebuild the remaining data set with entries indexed from zero
                ArrayList<BarEntry> newEntryList = new ArrayList<>();
                BarDataSet dataSet = (BarDataSet) barDataSets.get(0);
                IValueFormatter valueFormatter = dataSet.getValueFormatter();
                int color = dataSet.getColor();
                String label = dataSet.getLabel();
                int i = 0;
                for (BarEntry e : dataSet.getValues()) {
                    newEntryList.add(i, new BarEntry(i, e.getY()));
                    i += 1;
                }
                BarDataSet singleDataSet = new BarDataSet(newEntryList, label);
                singleDataSet.setValueFormatter(valueFormatter);
                singleDataSet.setDrawValues(true);
                singleDataSet.setColors(new int[]{ color });

                barDataSets.remove(0);
                barDataSets.add(singleDataSet);
            }

            applyBarData(barDataSets, defaultBarWidth);
        }
    }
    /**
     * Clear all categories from bar chart
     */
    public void clearCategories() {
        clear();
        selectedCategories.clear();
    }
    /**
     * Apply the starting zoom for the selected period
     */
    public void applyZoom(float zoom) {
        // Only monthly and last-30-day periods get the x zoom. fitScreen resets any earlier zoom
        // first, so repeated calls do not multiply the factor.
        if (selectedPeriod.equals("Monthly report") || selectedPeriod.equals("Last 30 days")) {
            if (zoom != 1F) {
                fitScreen();
                zoomToCenter(zoom, 1F);
            } else {
               fitScreen();
            }
            // minVisibleIndex is one-based, while entries sit at x = slot - 1, so this leaves one
            // slot visible before the earliest bar. For example, earliest data in slot 10 puts the
            // left edge at x 8 and that bar at x 9.
            moveViewToX(minVisibleIndex - 2);
        } else {
            fitScreen();
            moveViewToX(minVisibleIndex - 2);
        }
    }

    /**
     * Returns null for an empty cursor. Otherwise it first creates xValuesCount zero entries at x
     * 0 to xValuesCount - 1, so every slot has a bar and each row only adds to one. The cursor
     * must have Sum and Date columns.
     */
    private BarDataSet buildBarDataSet(String category, Cursor categorySpendings) {
        BarDataSet barDataSet;
        int dataSetCount = categorySpendings.getCount();
        if (dataSetCount == 0) {
            barDataSet = null;
        } else {
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < xValuesCount; i++) {
                barEntries.add(i, new BarEntry(i, 0));
            }
            categorySpendings.moveToFirst();
            do {
                Float sum = categorySpendings.getFloat(categorySpendings.getColumnIndex("Sum"));
                String date = categorySpendings.getString(categorySpendings.getColumnIndex("Date"));
                // Each amount is converted to the base currency, then formatted and parsed back
                // with the same settings, so the value added is the one those settings display.
                String convertedAmount = formatter.toBaseCurrency(String.valueOf(sum));
                String convertedAmountFormatted = formatter.formatCurrency(Float.valueOf(convertedAmount));
                Float amount = formatter.parseAmount(convertedAmountFormatted).floatValue();

                // getPeriodIndex is one-based, hence period - 1; several rows that fall in the
                // same slot are summed.
                int period = getPeriodIndex(date);
                BarEntry entry = barEntries.get(period - 1);
                entry.setY(entry.getY() + amount);
                // Rounds the running total to two decimals: 12.345 becomes round(1234.5) = 1235,
                // then 12.35.
                entry.setY((float) Math.round(entry.getY() * 100F) / 100F);
                if (minVisibleIndex > period) {
                    minVisibleIndex = period;
                }

            } while (categorySpendings.moveToNext());

            barDataSet = new BarDataSet(barEntries, category);
            barDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Bars of zero show no value label.
                    return value == 0F ? "" : AppHelpers.formatAmount(String.valueOf(value));
                }
            });
            barDataSet.setDrawValues(true);
            barDataSet.setColors(new int[]{ categoryColors.getColor(category) });
        }
        return barDataSet;
    }

    private void applyBarData(ArrayList<IBarDataSet> barDataSets, float startingZoom) {
        BarData barData = new BarData(barDataSets);

        getXAxis().setLabelCount(xValuesCount);

        float groupSpace = 0.06F;
        float barSpace = 0.02F;
        // Each bar group must span exactly one x unit to line up with the slots. With two series
        // the width is (1 - (0.06 + 2 × 0.02)) / 2 = 0.45, and 0.06 + 2 × (0.02 + 0.45) = 1; a
        // single series gets 0.92.
        float barWidth = (1F - (groupSpace + (barData.getDataSetCount() * barSpace ))) / barData.getDataSetCount();

        barData.setBarWidth(barWidth);
        barData.setValueTextSize(10F);
        setData(barData);

        notifyDataSetChanged();

        // Add gap between bars if series > 1
        if (barData.getDataSetCount() > 1) {
            // Grouping starts at x 0, so group i covers x from i to i + 1, and the labels move to
            // the group centers.
            groupBars(0F, groupSpace, barSpace);
            getXAxis().setCenterAxisLabels(true);
            getXAxis().setDrawGridLines(true);
        } else {
            getXAxis().setCenterAxisLabels(false);
            getXAxis().setDrawGridLines(false);
        }

        // Ending the axis at xValuesCount keeps the last slot's bars, which start at x
        // xValuesCount - 1, inside the range.
        getXAxis().setAxisMaximum(xValuesCount);

        invalidate();

        // Label granularity for the selected period; the result is not used
        getLabelGranularity();
        applyZoom(startingZoom);
        // Zooming in stops once two x units are visible.
        setVisibleXRangeMinimum(2F);
    }

    /**
     * Maps a row's date string to its one-based slot. The substring positions assume the
     * yyyy/MM/dd layout, with the hour at characters 11 and 12 for daily reports. An unknown
     * period or a parse failure leaves 0.
     */
    private int getPeriodIndex(String date) {
        int loc = 0;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
        switch (selectedPeriod) {
            case "Daily report":
                // The two hour digits are passed to ReportPeriods.getTimeSlot, which returns the
                // slot.
                loc = ReportPeriods.getTimeSlot(date.substring(11, 13));
                break;
            case "Weekly report":
            case "Last 7 days":
            case "Last 30 days":
                Date d = null;
                Date startD = null;
                try {
                    // parse reads only the leading yyyy/MM/dd part, so any time after it is
                    // ignored. A date two days after the period start gives 2 + 1 = slot 3.
                    d = dateFormatter.parse(date);
                    startD = dateFormatter.parse(periodInterval[0]);
                    loc = (int) Math.round((d.getTime() - startD.getTime()) / (1000.0 * 60 * 60 * 24)) + 1; // a DST day is 23 or 25 hours
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case "Monthly report":
                // The day of the month is taken from characters 8 and 9, so a date ending in /07
                // gives slot 7; annual reports take the month from characters 5 and 6.
                loc = Integer.valueOf(date.substring(8, 10));
                break;
            case "Annual report":
                loc = Integer.valueOf(date.substring(5, 7));
                break;
            default:
                System.out.println("***Warning: Wrong period! Correct period is Month|Day|Year|Last 30 days!");
                break;
        }
        return loc;
    }
    /**
     * Monthly reports use the day count of the calendar's own month, so a non-leap February gives
     * 28; an unknown period gives 0 slots.
     */
    private int countPeriodEntries(String period, Calendar cal) {
        int count;
        switch (period) {
            case "Daily report":
                count = 4;
                break;
            case "Weekly report":
            case "Last 7 days":
                count = 7;
                break;
            case "Last 30 days":
                count = 30;
                break;
            case "Monthly report":
                count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case "Annual report":
                count = 12;
                break;
            default:
                count = 0;
                System.out.println("***Warning: Wrong period! Correct period is Month|Day|Year|Last 30 days!");
                break;
        }
        return count;
    }
    private float getLabelGranularity() {
        float granularity;
        switch (selectedPeriod) {
            case "Daily report":
                granularity = 1F;
                break;
            case "Weekly report":
            case "Last 7 days":
                granularity = 1F;
                break;
            case "Last 30 days":
                granularity = 3F;
                break;
            case "Monthly report":
                granularity = 3F;
                break;
            case "Annual report":
                granularity = 1F;
                break;
            default:
                granularity = 1F;
                System.out.println("***Warning: Wrong period! Correct period is Month|Day|Year|Last 30 days!");
                break;
        }
        return granularity;
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        // Zero-height bars are ignored. Truncating x and adding one recovers the one-based slot
        // even for grouped bars, whose x lies between the slot and the next; x 4.3 becomes slot 5.
        BarEntry e = (BarEntry) entry;
        if (e.getY() > 0) {
            int period = ((int) e.getX()) + 1;
            int axis = highlight.getDataSetIndex();
            // The selected series' label is its category name.
            String category = ((BarDataSet) getBarData().getDataSetByIndex(axis)).getLabel();

            // ReportPeriods.getBarRange narrows the loaded period to this slot's own range, which
            // goes to the listener only if one is set.
            String[] barInterval = ReportPeriods.getBarRange(selectedPeriod, periodInterval, period);
            if (onBarEntryClickListener != null) {
                onBarEntryClickListener.onBarEntryClick(category, barInterval);
            }
        }
    }

    @Override
    public void onNothingSelected() {
    }
}
