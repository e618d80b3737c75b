/*
 * Tests the spending report opened from MainActivity's summary, under Robolectric. Most tests
 * insert five spendings straight into SpendingDatabase, open the daily report and read its state
 * back: pie slices and centre text, the category list, the bar comparison shown when categories
 * are ticked, and spending lists opened as dialog fragments found by tag. They also check period
 * navigation, deletes and retagging from those lists, and the tag and account filters. One test
 * switches the default time zone to one with a daylight-saving change and restores it afterwards.
 */
package com.dalnomex.spendingtracker.view;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.model.report.ReportBarChart;
import com.dalnomex.spendingtracker.model.report.ReportPieChart;
import com.dalnomex.spendingtracker.view.activities.DisplaySpendingsReport;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReportTest extends AppTest {
    /**
     * Holds only the date part; each insert appends its own time.
     */
    private final String today = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
    /**
     * Set by launchWithSpendings, so it stays null in a test that never calls it.
     */
    private String yesterday;

    /** Stores the spendings of a user: today Food 10 (Cash, work) and 5 (Card), Transport 7 (Cash, work); yesterday Food 3 (Cash) and Shopping 20. */
    private MainActivity launchWithSpendings() {
        MainActivity main = launch().get();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
        AccountManager accounts = AccountManager.getInstance(main);
        long cash = accounts.getAccountByName("Cash").getId();
        long card = accounts.getAccountByName("Card").getId();
        SpendingDatabase database = SpendingDatabase.getInstance(main);
        SQLiteDatabase db = database.getWritableDatabase();
        database.insertSpending(new Transaction(today + " 09:00:00", "Food", "10", "", "work", "", "", cash), db);
        database.insertSpending(new Transaction(today + " 14:00:00", "Food", "5", "", "", "", "", card), db);
        database.insertSpending(new Transaction(today + " 20:00:00", "Transport", "7", "", "work", "", "", cash), db);
        database.insertSpending(new Transaction(yesterday + " 08:00:00", "Food", "3", "", "", "", "", cash), db);
        database.insertSpending(new Transaction(yesterday + " 10:00:00", "Shopping", "20", "", "", "", "", card), db);
        return main;
    }

    private DisplaySpendingsReport openDailyReport() {
        MainActivity main = launchWithSpendings();
        ((ViewGroup) main.findViewById(R.id.summary)).getChildAt(0).performClick();
        DisplaySpendingsReport report = follow(main, DisplaySpendingsReport.class);
        idle();
        return report;
    }

    /**
     * A TreeSet sorts the label=value pairs by label, so the text does not depend on slice order;
     * values print as floats, such as Food=15.0.
     */
    private static String pieTotals(DisplaySpendingsReport report) {
        ReportPieChart pie = report.findViewById(R.id.chart);
        TreeSet<String> totals = new TreeSet<>();
        for (PieEntry entry : pie.getData().getDataSet().getValues()) {
            totals.add(entry.getLabel() + "=" + entry.getValue());
        }
        return String.join(" ", totals);
    }

    /** The row of a category in the report's category list. */
    private static View categoryRow(DisplaySpendingsReport report, String category) {
        RecyclerView list = report.findViewById(R.id.listCategories);
        // The loop has no bound and ends only when a row's text equals the category.
        for (int i = 0; ; i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(category)) {
                return row;
            }
        }
    }

    private static RecyclerView categoryList(DisplaySpendingsReport report) {
        return report.findViewById(R.id.listCategories);
    }

    private static int dialogRows(DisplaySpendingsReport report, String tag) {
        // Fragment transactions are committed asynchronously, which is why idle() comes before the
        // lookup by tag.
        idle();
        DialogFragment dialog = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = dialog.getDialog().findViewById(R.id.listCategorySpendings);
        return list.getAdapter().getItemCount();
    }

    private static void closeList(DisplaySpendingsReport report, String tag) {
        ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        // idle() follows dismiss() because the removal is committed asynchronously too.
        idle();
    }

    @Test
    public void periodTotalsSliceSelectionAndNavigation() {
        DisplaySpendingsReport report = openDailyReport();
        ReportPieChart pie = report.findViewById(R.id.chart);
        // Today only: Food 10 + 5 = 15 and Transport 7, which give the $22.00 total; yesterday's
        // spendings fall outside the day.
        assertEquals("Food=15.0 Transport=7.0", pieTotals(report));
        assertEquals("Total spending\n$22.00", pie.getCenterText().toString());
        assertEquals(2, categoryList(report).getAdapter().getItemCount());

        PieEntry food = null;
        // The loop keeps the last slice labelled Food, and there is just one.
        for (PieEntry slice : pie.getData().getDataSet().getValues()) {
            food = "Food".equals(slice.getLabel()) ? slice : food;
        }
        report.onValueSelected(food, new Highlight(0, 15, 0));
        // 15 of 22 is 68.2 percent, shown rounded as 68%.
        assertEquals("Food\n68%\n$15.00", pie.getCenterText().toString());
        report.onNothingSelected();
        assertEquals("Total spending\n$22.00", pie.getCenterText().toString());

        // One day back shows yesterday's Food 3 and Shopping 20; one day forward returns to today.
        report.ClickPreviousPeriod(null);
        assertEquals("Food=3.0 Shopping=20.0", pieTotals(report));
        report.ClickNextPeriod(null);
        assertEquals("Food=15.0 Transport=7.0", pieTotals(report));
    }

    @Test
    public void tickedCategoriesCompareInBarsThatOpenTheirSpendings() {
        DisplaySpendingsReport report = openDailyReport();
        ReportBarChart bars = report.findViewById(R.id.bar_chart);
        categoryRow(report, "Food").performClick();
        categoryRow(report, "Transport").performClick();
        // With two categories ticked, the bar chart is shown, holding one data set per ticked
        // category.
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(2, bars.getBarData().getDataSets().size());
        BarDataSet food = (BarDataSet) bars.getBarData().getDataSetByLabel("Food", false);
        // Entry 0 holds the 09:00 spending of 10 and entry 1 the 14:00 one of 5, so the bars split
        // the day by time.
        assertEquals(10f, food.getValues().get(0).getY(), 0f);
        assertEquals(5f, food.getValues().get(1).getY(), 0f);

        // the morning bar of Food lists only the morning spending of that day
        BarEntry morning = food.getValues().get(0);
        // The third Highlight argument is the data set index, so it is Food's position in the
        // list.
        bars.onValueSelected(morning, new Highlight(0, 10, bars.getBarData().getDataSets().indexOf(food)));
        assertEquals(1, dialogRows(report, "View bar entry spending list"));
        closeList(report, "View bar entry spending list");

        // the list button lists the whole period
        report.ClickViewSpeningsAsList(((ViewGroup) categoryRow(report, "Food")).getChildAt(3));
        // Both of today's Food spendings, 10 and 5.
        assertEquals(2, dialogRows(report, "View category spending list"));

        // a delete there is saved and the report reloads
        RecyclerView spendings = latestDialog().findViewById(R.id.listCategorySpendings);
        // Deleting row 0 leaves Food at 5 in the pie below, so the list shows the 10 spending
        // first.
        row(spendings, 0).findViewById(R.id.delete_spending).performClick();
        ok(latestDialog());
        assertEquals(1, dialogRows(report, "View category spending list"));
        closeList(report, "View category spending list");
        assertEquals("Food=5.0 Transport=7.0", pieTotals(report));

        // Unticking both categories hides the bars and shows the pie again.
        categoryRow(report, "Food").performClick();
        assertEquals(1, bars.getBarData().getDataSets().size());
        categoryRow(report, "Transport").performClick();
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.chart).getVisibility());
    }

    @Test
    public void aWeekWithADaylightSavingChangeKeepsEachDayInItsBar() {
        TimeZone zone = TimeZone.getDefault();
        // Israel moved its clocks forward on Friday 2026/03/27, so that Friday had 23 hours
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        try {
            MainActivity main = launch().get();
            SpendingDatabase database = SpendingDatabase.getInstance(main);
            long cash = AccountManager.getInstance(main).getAccountByName("Cash").getId();
            database.insertSpending(new Transaction("2026/03/28 12:00:00", "Food", "9", "", "", "", "", cash), database.getWritableDatabase());
            ((ViewGroup) main.findViewById(R.id.summary)).getChildAt(1).performClick();
            DisplaySpendingsReport report = follow(main, DisplaySpendingsReport.class);
            ReportBarChart bars = report.findViewById(R.id.bar_chart);
            // Steps back one week at a time, at most 520 times, until the shown week starts on the
            // Monday of the spending's week; getPeriodInterval()[0] is compared as a yyyy/MM/dd
            // string.
            for (int week = 0; week < 520 && !"2026/03/23".equals(bars.getPeriodInterval()[0]); week++) {
                report.ClickPreviousPeriod(null);
            }
            categoryRow(report, "Food").performClick();
            // Monday is bar 0, so the Saturday spending is in bar 5
            assertEquals(9f, ((BarDataSet) bars.getBarData().getDataSetByLabel("Food", false)).getValues().get(5).getY(), 0f);
        } finally {
            // Restored even when an assertion fails, so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tagAndAccountFiltersNarrowTheTotals() {
        DisplaySpendingsReport report = openDailyReport();
        report.ClickFilterTags(null);
        AlertDialog tags = latestDialog();
        RecyclerView tagList = tags.findViewById(R.id.tagsList);
        // Ticking the first tag keeps only the spendings tagged work: Food 10 and Transport 7.
        row(tagList, 0).performClick();
        ok(tags);
        assertEquals("Food=10.0 Transport=7.0", pieTotals(report));

        // a spending whose tag is changed from the list leaves the filtered list
        report.ClickViewSpeningsAsList(((ViewGroup) categoryRow(report, "Food")).getChildAt(3));
        RecyclerView spendings = latestDialog().findViewById(R.id.listCategorySpendings);
        // Retagging the Food 10 spending to home drops it from the work filter, so the list
        // empties and Food leaves the pie.
        row(spendings, 0).findViewById(R.id.edit_tags).performClick();
        AlertDialog retag = latestDialog();
        ((TextView) retag.findViewById(R.id.enter_tag)).setText("home");
        ok(retag);
        assertEquals(0, dialogRows(report, "View category spending list"));
        closeList(report, "View category spending list");
        assertEquals("Transport=7.0", pieTotals(report));
        // Removing the filter tag brings back every spending of today, including the one now
        // tagged home.
        report.ClickRemoveTag(row((RecyclerView) report.findViewById(R.id.filterTags), 0).findViewById(R.id.remove_tag));
        assertEquals("Food=15.0 Transport=7.0", pieTotals(report));

        report.ClickFilterMoneyAccounts(null);
        AlertDialog accounts = latestDialog();
        ListView choices = accounts.getListView();
        // The search for Card starts at position 1, and performItemClick passes that position as
        // both position and id.
        int card = 1;
        while (!"Card".equals(choices.getItemAtPosition(card))) {
            card++;
        }
        choices.performItemClick(choices.getChildAt(card), card, card);
        ok(accounts);
        // Today only Food 5 was paid by Card; Shopping 20 was spent yesterday.
        assertEquals("Food=5.0", pieTotals(report));
    }
}
