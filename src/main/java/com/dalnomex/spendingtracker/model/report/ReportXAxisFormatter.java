/*
 * Turns bar-chart x values into axis labels, reading the chart's period name, slot count and
 * period start at each call. An x value is a zero-based slot, and the label shows slot + 1 as a
 * day number, a month name, a day with a month, or a time-of-day word, depending on the period.
 * Values outside 1 to the slot count get an empty label. Labels for Monthly report and Last 30
 * days shorten to bare numbers when the chart is fully zoomed out.
 */
package com.dalnomex.spendingtracker.model.report;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportXAxisFormatter implements IAxisValueFormatter {
    private ReportBarChart chart;
    /**
     * Built once when the formatter is created, using the default locale at that moment.
     */
    private HashMap<Integer, String> monthNames = this.buildMonthNames();

    public ReportXAxisFormatter(ReportBarChart chart) {
        this.chart = chart;
    }


    @Override
    public String getFormattedValue(float lo, AxisBase axis) {
        String formatedValue;
        // Truncation makes a centered label for grouped bars, such as x 4.5, fall on slot 4, which
        // is shown as 5.
        int loc = (int) lo;
        int locDisplayed = loc+1;
        int valuesCount = chart.getXValuesCount();
        if (locDisplayed > 0 && locDisplayed <= valuesCount) {
            String selectedPeriod = chart.getSelectedPeriod();
            if (selectedPeriod.equals("Annual report")) {
                // Calendar numbers months from 0, so the zero-based x looks up the name directly;
                // x 0 gives January's short name.
                formatedValue = monthNames.get(loc);
            } else if (selectedPeriod.equals("Monthly report")) {
                String suffix = "th";
                // 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd, and every other day
                // takes th, so 11, 12 and 13 end in th.
                switch (locDisplayed) {
                    case 1:
                        suffix = "st";
                        break;
                    case 21:
                        suffix = "st";
                        break;
                    case 31:
                        suffix = "st";
                        break;
                    case 2:
                        suffix = "nd";
                        break;
                    case 22:
                        suffix = "nd";
                        break;
                    case 3:
                        suffix = "rd";
                        break;
                    case 23:
                        suffix = "rd";
                        break;
                    default:
                        suffix = "th";
                }
                if (chart.isFullyZoomedOut()) {
                    formatedValue = String.valueOf(locDisplayed);
                } else {
                    formatedValue = locDisplayed + suffix;
                }
            } else if (selectedPeriod.equals("Last 30 days")) {
                String[] periodInterval = chart.getPeriodInterval();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");

                // Convert the index to day of month followed by short month name
                String displayedDate;
                try {
                    Date start_d = dateFormatter.parse(periodInterval[0]);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(start_d);
                    // Adds slot - 1 days to the period start and lets Calendar roll over month
                    // ends, so a start on the 28th of a 31-day month with slot 5 lands on the 1st
                    // of the next month.
                    cal.add(Calendar.DAY_OF_MONTH, locDisplayed-1);

                    String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    int locDay = cal.get(Calendar.DAY_OF_MONTH);

                    // The day and the short month name are joined with no space, so day 5 is
                    // followed directly by the month's short name.
                    displayedDate = locDay + month;
                    if (chart.isFullyZoomedOut()) {
                        formatedValue = String.valueOf(locDay);
                    } else {
                        formatedValue = displayedDate;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If the period start cannot be parsed, the label falls back to the bare slot
                    // number.
                    formatedValue = String.valueOf(locDisplayed);
                }
            } else if (selectedPeriod.equals("Last 7 days") || selectedPeriod.equals("Weekly report")) {
                String[] periodInterval = chart.getPeriodInterval();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");

                // Convert the index to day of month followed by short month name
                String displayedDate;
                try {
                    Date start_d = dateFormatter.parse(periodInterval[0]);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(start_d);
                    cal.add(Calendar.DAY_OF_MONTH, locDisplayed-1);

                    String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    int locDay = cal.get(Calendar.DAY_OF_MONTH);
                    displayedDate = locDay + month;
                    // Seven-day periods keep the day-and-month label at every zoom level.
                    formatedValue = displayedDate;
                } catch (ParseException e) {
                    e.printStackTrace();
                    formatedValue = String.valueOf(locDisplayed);
                }
            } else if (selectedPeriod.equals("Daily report")) {
                switch (locDisplayed) {
                    case 1:
                        formatedValue = "morning";
                        break;
                    case 2:
                        formatedValue = "afternoon";
                        break;
                    case 3:
                        formatedValue = "evening";
                        break;
                    case 4:
                        formatedValue = "night";
                        break;
                    default:
                        formatedValue = "";
                }
            } else {
                // Any other period shows the raw x value.
                formatedValue = String.valueOf(lo);
            }
        } else {
            formatedValue = "";
        }

        return formatedValue;
    }

    /**
     * getDisplayNames maps each short name to its month number; this inverts the map so a month
     * number finds its name.
     */
    private HashMap<Integer, String> buildMonthNames() {
        Calendar cld = Calendar.getInstance();
        Map<String,Integer> monthIntMap    = cld.getDisplayNames(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        HashMap<Integer, String> monthNames = new HashMap<>();
        for (Map.Entry<String, Integer> entry : monthIntMap.entrySet()){
            monthNames.put(entry.getValue(), entry.getKey());
        }
        return monthNames;
    }
}
