/*
 * Keeps one shared in-memory copy of all recurring expenses, mirrored from SpendingDatabase. Each
 * change goes to the database first, then reload rebuilds the list from a fresh query, so the list
 * always follows stored rows rather than being edited directly. archiveOld hands the leading run
 * of expenses whose next date has passed to the database, together with the AccountManager, and
 * then reloads.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.database.Cursor;

import com.dalnomex.spendingtracker.model.RecurringExpense;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ExpenseCache {
    // Singleton instance.
    private static ExpenseCache instance = null;

    /**
     * Built on first call from the application context, so the cache does not keep any single
     * screen's context alive.
     */
    public static ExpenseCache getInstance(Context context) {
        if (instance == null) {
            instance = new ExpenseCache(context.getApplicationContext());
        }
        return instance;
    }

    private Context context;
    /**
     * getExpenses returns this same list object, which reload clears and refills in place, so
     * callers holding it see later changes.
     */
    private ArrayList<RecurringExpense> expenses; // ** UNFILTERED

    private ExpenseCache(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
        this.context = context;
        expenses = new ArrayList<>();
        reload();
    }

    public ArrayList<RecurringExpense> getExpenses() {
        return expenses;
    }

    public boolean addExpense(RecurringExpense expense) {
        SpendingDatabase db = SpendingDatabase.getInstance(context);
        boolean success = db.saveRecurringPayment(expense);
        // The list is refreshed only when the save succeeds.
        if (success) {
            reload();
        }
        return success;
    }

    public int deleteExpense(long id) {
        SpendingDatabase db = SpendingDatabase.getInstance(context);
        int result = db.deleteRecurringPayment(id);
        // Reloads whatever the delete count is, even zero.
        reload();
        return result;
    }

    public int deleteAll() {
        SpendingDatabase db = SpendingDatabase.getInstance(context);
        int result = db.deleteAllRecurringPayments();
        reload();
        return result;
    }

    private void reload() {
        // Get schedule from database.
        SpendingDatabase db = SpendingDatabase.getInstance(context);
        // Column order is fixed here: id in 0, constructor strings in 1 to 5, tags in 6 to 8, note
        // in 9 and account id in 10.
        Cursor c = db.getRecurringPayments(null, null);
        if (!expenses.isEmpty()) { expenses.clear(); }
        if (c.getCount() > 0) {
            // The cursor must be moved onto the first row before the do-while reads it; an empty
            // cursor leaves the list empty.
            c.moveToFirst();
            do {
                // Arguments are passed as columns 0, 3, 1, 2, 4, 5, not in column order.
                RecurringExpense re = new RecurringExpense(c.getLong(0), c.getString(3), c.getString(1),
                        c.getString(2), c.getString(4), c.getString(5));
                re.setTagOne(c.getString(6));
                re.setTagTwo(c.getString(7));
                re.setTagThree(c.getString(8));
                re.setNote(c.getString(9));
                re.setAccountId(c.getLong(10));
                expenses.add(re);
            } while (c.moveToNext());
        }
        c.close();
    }

    public int archiveOld() {
        // Get the current date/time.
        int result = 0;
        Calendar cal = Calendar.getInstance();
        // This pattern sorts as text in the same order as in time, which makes the string
        // comparison below work against next dates stored in the same form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        String today = sdf.format(cal.getTime());

        int ctr = 0;
        ArrayList<RecurringExpense> old = new ArrayList<>();
        // Stops at the first expense not yet due, so due items after it are not applied in this
        // pass.
        while (expenses.size() > ctr && expenses.get(ctr).getNextDate().compareTo(today) <= 0) {
            old.add(expenses.get(ctr));
            ctr++;
        }

        if (!old.isEmpty()) {
            SpendingDatabase db = SpendingDatabase.getInstance(context);
            AccountManager am = AccountManager.getInstance(context);
            result = db.applyRecurringPayments(old, am);
            reload();
        }

        // Zero when nothing was due, otherwise the database's result.
        return result;
    }
}
