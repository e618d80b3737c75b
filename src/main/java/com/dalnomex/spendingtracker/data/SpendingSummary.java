/*
 * Computes spending totals from the Spendings table for fixed report periods and keeps them as
 * formatted strings. The constructor calls loadReports, which takes one Calendar, opens a readable
 * database and fills each report field through sumForPeriod. The getters then return those stored
 * strings until loadReports runs again. A static helper sums the spendings of a single account,
 * without currency conversion or formatting.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.report.ReportPeriods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SpendingSummary {

    private Calendar calendar;

    private String dailyReport;
    private String weeklyReport;
    private String monthlyReport;
    private String last30Days;
    private String last7Days;

    private String monthName;

    private ArrayList<String> entries = new ArrayList<String>();

    private long lastTime = -1L;

    private static SpendingSummary instance = null;
    private Context context;

    public SpendingSummary(Context context) {
        this.context = context;
        loadReports();
    }

    public String getDailyReport() {
        return dailyReport;
    }

    public String getMonthlyReport() {
        return monthlyReport;
    }

    public String getLast30Days() {
        return last30Days;
    }

    public String getWeeklyReport() {
        return weeklyReport;
    }

    public String getLast7Days() {
        return last7Days;
    }


    public String getMonthName() {
        if (null == monthName) {
            monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en", "US"));
        }
        return monthName;
    }

    /**
     * Calling this again refreshes every stored report. All five ranges and the month name come
     * from the one Calendar taken here, so they share a single reference moment.
     */
    public void loadReports() {

        calendar = Calendar.getInstance();

        CurrencySettings currencySettings = CurrencySettings.getInstance(context);
        SpendingDatabase helper = SpendingDatabase.getInstance(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        dailyReport = sumForPeriod(database, currencySettings, ReportPeriods.getPeriodRange("Daily report", calendar));
        monthlyReport = sumForPeriod(database, currencySettings, ReportPeriods.getPeriodRange("Monthly report", calendar));
        // The month name is always in US English, whatever the device locale is.
        monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en", "US"));
        last30Days = sumForPeriod(database, currencySettings, ReportPeriods.getPeriodRange("Last 30 days", calendar));
        weeklyReport = sumForPeriod(database, currencySettings, ReportPeriods.getPeriodRange("Weekly report", calendar));
        last7Days = sumForPeriod(database, currencySettings, ReportPeriods.getPeriodRange("Last 7 days", calendar));
    }

    // period holds the start and end dates of the range
    private String sumForPeriod(SQLiteDatabase database, CurrencySettings currencySettings, String[] period) {
        // The total stays "0" if the cursor returns no row.
        String result = "0";
        // Sums rows whose Date lies between period[0] and period[1]. SQL BETWEEN includes both
        // ends, and period must hold at least two elements.
        Cursor c = database.query("Spendings",
                new String[]{"SUM(Sum) TotalSum"},
                "Date BETWEEN  ? AND ?",
                new String[]{period[0], period[1]}, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            String sum = c.getString(0);
            // An SQL SUM over no matching rows gives NULL, for example on a day with no spendings.
            // It is turned into "0" before conversion.
            if (null == sum) {
                sum = "0";
            }
            // The raw sum goes through toBaseCurrency and is then parsed as a float. A non-numeric
            // result makes Float.valueOf throw NumberFormatException.
            float sumF = Float.valueOf(currencySettings.toBaseCurrency(sum));
            result = currencySettings.formatCurrency(sumF);
        }

        c.close();
        return result;
    }


    /**
     * Returns the plain total of Sum for one account, with no currency conversion or formatting.
     * The id is bound to the query as its string form.
     */
    public static Float sumForAccount(SQLiteDatabase database, Long id) {
        Float result = 0f;
        Cursor c = database.query("Spendings",
                new String[]{"SUM(Sum) TotalSum"},
                "AccountId=?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = c.getFloat(0);
            if (null == result) {
                result = 0f;
            }
        }

        c.close();
        return result;
    }

}
