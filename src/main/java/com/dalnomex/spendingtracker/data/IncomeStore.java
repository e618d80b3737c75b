/*
 * Reads rows of the Income table as Expense objects, seen from one account given at construction,
 * and writes or deletes single rows through a caller-supplied database. queryIncomes returns that
 * account's own incomes. getIncomesForAccount finds rows in another account whose Source is this
 * account's name and turns them into outgoing entries with negated amounts, and
 * getIncomesForAccounts merges both kinds. Reads go through the shared SpendingDatabase instance.
 * The static insert and the delete take an SQLiteDatabase so they can run inside a caller's
 * transaction.
 */
package com.dalnomex.spendingtracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.Expense;

import java.util.ArrayList;

public class IncomeStore {

    private Context context;
    private Category account;

    public IncomeStore(Context ctx, Category account) {
        // The application context is kept so the store does not hold on to an activity.
        this.context = ctx.getApplicationContext();
        this.account = account;
    }

    /**
     * This account's incomes come first, then each given account's matching rows in list order.
     * The lists are concatenated, not re-sorted.
     */
    public ArrayList<Expense> getIncomesForAccounts(ArrayList<Category> accounts) {
        ArrayList<Expense> incomes = new ArrayList<>();

        // Incomes of this account
        incomes.addAll(getAllIncomes());
        // Incomes of the given accounts with this account as source
        for (Category account : accounts) {
            incomes.addAll(getIncomesForAccount(account));
        }
        return incomes;
    }

    public ArrayList<Expense> getAllIncomes() {
        return queryIncomes(null, null);
    }

    /**
     * Both dates must be non-null to filter by range; if either is null, every row of the account
     * is returned. Rows come back ordered by the Date column, descending.
     */
    public ArrayList<Expense> queryIncomes(String firstDay, String lastDay) {
        ArrayList<Expense> incomes = new ArrayList<>();

        Long accountId = account.getId();

        SpendingDatabase incomeDatabase = SpendingDatabase.getInstance(context);
        SQLiteDatabase database = incomeDatabase.getReadableDatabase();
        String[] columns = {"_id",
                "Date",
                "AccountId",
                "Amount",
                "Source",
                "IsTransfer",
                "Note"};

        String selection;
        String[] selectionArgs;

        if (firstDay != null && lastDay != null) {
            selection = "AccountId=?" + "AND" + "\"Date\" BETWEEN ? AND ? ";
            selectionArgs = new String[] {accountId.toString(), firstDay, lastDay};
        } else {
            selection = "AccountId=?";
            selectionArgs = new String[] {accountId.toString()};
        }

        Cursor cursor = database.query("Income", columns, selection, selectionArgs, null, null, "Date DESC");

        // An empty result skips the loop, so no row is read from a cursor that has none.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Long incomeId = cursor.getLong(0);
                String date = cursor.getString(1);
                Long accId = cursor.getLong(2);
                Float amount = cursor.getFloat(3);
                String source = cursor.getString(4);
                Boolean isTransfer = cursor.getInt(5) == 1;
                String note = cursor.getString(6);

                // The account id is passed as null; accId read from the row is not put into the
                // Expense.
                Expense income = new Expense(incomeId, null, date, source, amount, note, isTransfer);
                incomes.add(income);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return incomes;
    }

    public ArrayList<Expense> getIncomesForAccount(Category account) {
        ArrayList<Expense> incomes = new ArrayList<>();

        Long accountId = account.getId();

        SpendingDatabase incomeDatabase = SpendingDatabase.getInstance(context);
        SQLiteDatabase database = incomeDatabase.getReadableDatabase();
        String[] columns = {"_id",
                "Date",
                "AccountId",
                "Amount",
                "Source",
                "IsTransfer",
                "Note"};
        String selection = "AccountId=? AND Source=?";
        // Matches rows stored under the given account whose Source equals this store's account
        // name.
        Cursor cursor = database.query("Income", columns, selection, new String[]{accountId.toString(), this.account.getName()}, null, null, "Date DESC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Long incomeId = cursor.getLong(0);
                String date = cursor.getString(1);
                Long accId = cursor.getLong(2);
                Float amount = cursor.getFloat(3);
                String source = cursor.getString(4);
                Boolean isTransfer = cursor.getInt(5) == 1;
                String note = cursor.getString(6);

                // Source becomes the given account's name and the amount is negated. A stored 25.0
                // appears here as -25.0, attributed to the receiving account.
                Expense income = new Expense(incomeId, null, date, account.getName(), -amount, note, isTransfer);
                incomes.add(income);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return incomes;
    }

    public static long insertIncome(Expense income, SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        values.put("AccountId", income.getAccountId());
        values.put("Date", income.getDate());
        values.put("Amount", income.getAmount());
        values.put("Source", income.getSource());
        // The transfer flag is stored as integer 1 or 0, matching the == 1 test used when reading.
        values.put("IsTransfer", income.isTransfer() ? 1 : 0);
        values.put("Note", income.getNote());

        // Returns the new row id, or -1 if SQLite's insert fails.
        return db.insert("Income", null, values);
    }

    public int deleteIncome(Expense income, SQLiteDatabase db) {
        // Deletes by row id only and returns the number of rows removed, 0 if none matched. The
        // income's id must be non-null.
        return db.delete("Income", "_id=?", new String[] {income.getId().toString()});
    }
}
