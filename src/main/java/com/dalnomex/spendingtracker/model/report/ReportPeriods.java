/*
 * Turns a report type label plus a calendar into the text date bounds used to select and chart
 * spending, and formats amounts for display. getPeriodRange gives a whole period's begin and end
 * strings. getBarRange splits a period into one bar's sub-range, reading begin strings in the same
 * per-type format (yyyy/MM/dd, yyyy/MM or yyyy) that getPeriodRange writes. getTimeSlot buckets an
 * hour into the same four slots as the daily bars.
 */
package com.dalnomex.spendingtracker.model.report;

import com.dalnomex.spendingtracker.model.CurrencySettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportPeriods {
    /**
     * Sends the amount's decimal string through toBaseCurrency, parses the returned string back
     * into a Float, and formats it with formatCurrency. Float.valueOf throws NumberFormatException
     * if the returned text isn't a number.
     */
    public static String formatAmount(Float amount, CurrencySettings settings) {
        return settings.formatCurrency(Float.valueOf(settings.toBaseCurrency(String.valueOf(amount))));
    }

    /**
     * Returns {begin, end}, where end is one day, week, month or year after begin. The format
     * drops finer fields, so a monthly range for any day of a month prints as that month and the
     * next.
     */
    public static String[] getPeriodRange(String type, Calendar cal) {
        SimpleDateFormat format = null;
        // Both start at the current time. The rolling cases below shift these directly and never
        // read cal.
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        switch (type) {
            case "Daily report":
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                begin.setTime(cal.getTime());
                end.setTime(cal.getTime());
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case "Weekly report":
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                begin.setTime(cal.getTime());
                // Steps back a day at a time until Monday, so a Sunday moves back six days and a
                // Monday not at all.
                while (begin.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
                    begin.add(Calendar.DAY_OF_MONTH, -1);
                end.setTime(begin.getTime());
                end.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case "Monthly report":
                format = new SimpleDateFormat("yyyy/MM", Locale.US);
                begin.setTime(cal.getTime());
                end.setTime(cal.getTime());
                end.add(Calendar.MONTH, 1);
                break;
            case "Annual report":
                format = new SimpleDateFormat("yyyy", Locale.US);
                begin.setTime(cal.getTime());
                end.setTime(cal.getTime());
                end.add(Calendar.YEAR, 1);
                break;
            case "Last 7 days":
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                // Today plus the six days before it makes seven days. The end is tomorrow, so
                // today is included.
                begin.add(Calendar.DAY_OF_MONTH, -6);
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case "Last 30 days":
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                // Twenty-nine days back plus today makes 30 days.
                begin.add(Calendar.DAY_OF_MONTH, -29);
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                System.out.println("***Warning: Wrong period! Correct period is Month|Day|Year|Last 30 days!");
                break;
        }

        return new String[]{
                format.format(begin.getTime()),
                format.format(end.getTime())
        };
    }

    /**
     * Returns 1 for hours 0–11, 2 for 12–16 and 3 for 17–20. Anything else gives 4, including
     * values above 23 or below 0; for example "18" gives 3. Non-numeric text throws
     * NumberFormatException.
     */
    public static int getTimeSlot(String time) {
        int hours = Integer.valueOf(time);
        if (hours >= 0 && hours < 12)
            return 1;
        else if (hours >= 12 && hours < 17)
            return 2;
        else if (hours >= 17 && hours < 21)
            return 3;
        else
            return 4;
    }

    /**
     * Returns {barBegin, barEnd} for the 1-based barPosition inside the period that starts at
     * currentReportDates[0]; only that first element is read. An unknown period label throws
     * RuntimeException.
     */
    public static String[] getBarRange(String currentReportPeriod, String[] currentReportDates, int barPosition) {
        Date beginToParse = null;
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        SimpleDateFormat format;
        String barBegin, barEnd;
        switch (currentReportPeriod) {
            case "Daily report":
                // Bars follow the getTimeSlot bounds, and the last one ends at 23:59:59. A
                // position outside 1–4 yields two empty strings.
                switch (barPosition) {
                    case 1:
                        barBegin = currentReportDates[0] + " 00:00:00";
                        barEnd = currentReportDates[0] + " 12:00:00";
                        break;
                    case 2:
                        barBegin = currentReportDates[0] + " 12:00:00";
                        barEnd = currentReportDates[0] + " 17:00:00";
                        break;
                    case 3:
                        barBegin = currentReportDates[0] + " 17:00:00";
                        barEnd = currentReportDates[0] + " 21:00:00";
                        break;
                    case 4:
                        barBegin = currentReportDates[0] + " 21:00:00";
                        barEnd = currentReportDates[0] + " 23:59:59";
                        break;
                    default:
                        barEnd = "";
                        barBegin = "";
                }
                break;
            // Each bar is one day, and bar n starts n-1 days after the period begin. For example,
            // bar 3 of a week that begins on a Monday runs from Wednesday to Thursday.
            case "Last 7 days":
            case "Last 30 days":
            case "Weekly report":
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                try {
                    beginToParse = format.parse(currentReportDates[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                begin.setTime(beginToParse);
                begin.add(Calendar.DAY_OF_MONTH, barPosition - 1);
                end.setTime(begin.getTime());
                end.add(Calendar.DAY_OF_MONTH, 1);
                barBegin = format.format(begin.getTime());
                barEnd = format.format(end.getTime());
                break;
            case "Monthly report":
                format = new SimpleDateFormat("yyyy/MM", Locale.US);
                try {
                    beginToParse = format.parse(currentReportDates[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                begin.setTime(beginToParse);
                // Parsing yyyy/MM lands on day 1, and set replaces the day with the bar number. So
                // bar 15 spans the 15th to the 16th, printed with day precision.
                begin.set(Calendar.DAY_OF_MONTH, barPosition);
                end.setTime(begin.getTime());
                end.add(Calendar.DAY_OF_MONTH, 1);
                format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                barBegin = format.format(begin.getTime());
                barEnd = format.format(end.getTime());
                break;
            case "Annual report":
                format = new SimpleDateFormat("yyyy", Locale.US);
                try {
                    beginToParse = format.parse(currentReportDates[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                begin.setTime(beginToParse);
                // Calendar months are zero-based, so bar 1 is January and bar 12 is December. Each
                // bar is one month, printed as yyyy/MM.
                begin.set(Calendar.MONTH, barPosition - 1);
                end.setTime(begin.getTime());
                end.add(Calendar.MONTH, 1);
                format = new SimpleDateFormat("yyyy/MM", Locale.US);
                barBegin = format.format(begin.getTime());
                barEnd = format.format(end.getTime());
                break;
            default:
                throw new RuntimeException("Wrong period selected for barchart: " + currentReportPeriod);
        }
        String[] barDates = {barBegin, barEnd};
        return barDates;
    }
}
