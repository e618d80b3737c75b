/*
 * Drives the recurring-payment features from MainActivity under Robolectric. The first test sets a
 * second currency at rate 0.8 and opens the recurring-payment screen. There it checks that an
 * empty form is refused, then saves a Bills payment and follows its next due date, account, list
 * row, expanded details and deletion. The second test funds Cash with 100 and puts three overdue
 * expenses straight into the ExpenseCache singleton. It then pauses and resumes MainActivity so
 * they are booked, and checks the Spendings table, each next date and the Cash balance before and
 * after a restart.
 */
package com.dalnomex.spendingtracker.view;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CountryInfo;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.RecurringPaymentActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecurringTest extends AppTest {
    /**
     * Uses the same pattern as the stored dates, so a Calendar formatted here can be compared as a
     * string with getNextDate() and the Date column.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Selects an item by its visible label; a label the spinner lacks makes indexOf return -1, so
     * labels must match the app's text exactly.
     */
    private static void choose(MaterialSpinner spinner, String item) {
        spinner.setSelectedIndex(spinner.getItems().indexOf(item));
    }

    @Test
    public void aPaymentIsSavedListedExpandedAndDeleted() {
        MainActivity main = launch().get();
        CountryInfo euro = new CountryInfo(Locale.GERMANY, 1);
        // With rate 0.8 set, the 40 typed later is kept as 50 in the base currency.
        euro.setRate("0.8");
        CurrencySettings.getInstance(main).savePreferences(euro);
        main.findViewById(R.id.category_grid).getRootView().findViewWithTag(
                "com.dalnomex.spendingtracker.view.activities.RecurringPaymentActivity").performClick();
        RecurringPaymentActivity screen = follow(main, RecurringPaymentActivity.class);

        // Saving with every field empty must only show the toast and leave the cache empty.
        screen.ClickSaveRecPayment(null);
        assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ExpenseCache.getInstance(screen).getExpenses().size());

        choose((MaterialSpinner) screen.findViewById(R.id.rec_select_category), "Bills");
        ((EditText) screen.findViewById(R.id.rec_add_amount)).setText("40");
        ((EditText) screen.findViewById(R.id.rec_enter_tag)).setText("rent home");
        ((EditText) screen.findViewById(R.id.rec_add_note)).setText("flat");
        Calendar saturday = Calendar.getInstance();
        // The do-while moves at least one day, so on a Saturday it picks the Saturday a week
        // later; the start date is always after today.
        do {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        } while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
        screen.findViewById(R.id.recStartDate).performClick();
        AlertDialog picker = latestDialog();
        ((DatePicker) picker.findViewById(R.id.spending_date)).updateDate(saturday.get(Calendar.YEAR),
                saturday.get(Calendar.MONTH), saturday.get(Calendar.DAY_OF_MONTH));
        ok(picker);
        choose((MaterialSpinner) screen.findViewById(R.id.rec_repeat), "Working days");
        choose((MaterialSpinner) screen.findViewById(R.id.rec_pay_by), "Card");
        screen.ClickSaveRecPayment(null);

        // a working-days payment that starts on a Saturday is first due on the Monday
        RecurringExpense saved = ExpenseCache.getInstance(screen).getExpenses().get(0);
        saturday.add(Calendar.DAY_OF_MONTH, 2);
        // Only the first ten characters, the yyyy/MM/dd part, are compared, so the stored time of
        // the next date is not checked.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(saturday.getTime()), saved.getNextDate().substring(0, 10));
        assertEquals(AccountManager.getInstance(screen).getAccountByName("Card").getId().longValue(), saved.getAccountId());

        RecyclerView list = screen.findViewById(R.id.listRecurringPayments);
        View row = row(list, 0);
        assertEquals("Bills", ((TextView) row.findViewById(R.id.rec_category)).getText().toString());
        // typed in the second currency, stored in the base one and listed as typed
        assertEquals("50.00000000", saved.getSum());
        assertEquals("€40.00", ((TextView) row.findViewById(R.id.rec_amount)).getText().toString());
        row.findViewById(R.id.expand_rec_details).performClick();
        // The row is fetched again after the expand click, so the details are read from the view
        // the list now shows.
        row = row(list, 0);
        assertEquals("rent home ", ((TextView) row.findViewById(R.id.rec_tags)).getText().toString());
        assertEquals("flat", ((TextView) row.findViewById(R.id.rec_note)).getText().toString());
        assertEquals("Working days", ((TextView) row.findViewById(R.id.rec_repeat)).getText().toString());

        ((ViewGroup) row.findViewById(R.id.rec_details_row2)).getChildAt(1).performClick();
        ok(latestDialog());
        assertEquals(0, ExpenseCache.getInstance(screen).getExpenses().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void duePaymentsAreBookedAndTheirNextDateMovesOn() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.accounts)).getChildAt(0).performClick();
        typeAmount(latestDialog(), "100");
        long cash = AccountManager.getInstance(main).getAccountByName("Cash").getId();

        Calendar daily = Calendar.getInstance();
        daily.add(Calendar.DAY_OF_MONTH, -3);
        Calendar monthly = Calendar.getInstance();
        monthly.add(Calendar.DAY_OF_MONTH, -40);
        Calendar friday = Calendar.getInstance();
        // Steps back at least one day, so on a Friday it finds the Friday a week earlier and the
        // Transport payment is always overdue.
        do {
            friday.add(Calendar.DAY_OF_MONTH, -1);
        } while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
        ExpenseCache cache = ExpenseCache.getInstance(main);
        cache.addExpense(payment("Food", "5", daily, "Daily", cash));
        cache.addExpense(payment("Bills", "30", monthly, "Monthly", cash));
        cache.addExpense(payment("Transport", "2", friday, "Working days", cash));

        // Pausing and resuming MainActivity is the only step between adding the payments and the
        // query, so it is what books them.
        controller.pause().resume();

        Cursor booked = SpendingDatabase.getInstance(main).getReadableDatabase().rawQuery(
                "SELECT Date, Category, Sum, Tag1, Note FROM Spendings ORDER BY Category", null);
        // Three rows, one per payment, even though the daily one was three days overdue: each
        // payment was booked once.
        assertEquals(3, booked.getCount());
        booked.moveToFirst();
        // Each booked row keeps the payment's due time, not the time of booking; ORDER BY Category
        // gives Bills, Food, Transport.
        assertEquals(format.format(monthly.getTime()) + " Bills 30 auto paid", line(booked));
        booked.moveToNext();
        assertEquals(format.format(daily.getTime()) + " Food 5 auto paid", line(booked));
        booked.moveToNext();
        assertEquals(format.format(friday.getTime()) + " Transport 2 auto paid", line(booked));

        // Each next date moves one step from its due date: the daily one by a day, so it is still
        // in the past, the monthly one by a month, and the Friday one by three days to Monday,
        // skipping the weekend.
        daily.add(Calendar.DAY_OF_MONTH, 1);
        monthly.add(Calendar.MONTH, 1);
        friday.add(Calendar.DAY_OF_MONTH, 3);
        ArrayList<String> next = new ArrayList<>();
        // contains() is used because the cache order is not checked; the whole list is printed as
        // the failure message.
        for (RecurringExpense e : cache.getExpenses()) {
            next.add(e.getCategory() + " " + e.getNextDate());
        }
        assertTrue(next.toString(), next.contains("Food " + format.format(daily.getTime())));
        assertTrue(next.toString(), next.contains("Bills " + format.format(monthly.getTime())));
        assertTrue(next.toString(), next.contains("Transport " + format.format(friday.getTime())));

        // Cash paid all three, in memory and in the database
        assertEquals(63f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
        // 100 minus 5, 30 and 2 is 63; the same balance after restartApp() shows it was written to
        // the database.
        restartApp();
        assertEquals(63f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
    }

    private RecurringExpense payment(String category, String sum, Calendar due, String repeat, long account) {
        String date = format.format(due.getTime());
        // The due date is passed as both the first and the last argument; the fourth argument
        // lands in Note and the fifth in Tag1, as the "auto paid" lines show.
        return new RecurringExpense(date, category, sum, "paid", "auto", "", "", account, repeat, date);
    }

    private static String line(Cursor c) {
        // Joins Date, Category, Sum, Tag1 and Note with single spaces, in the order of the SELECT.
        return c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4);
    }
}
