/*
 * Stores the spending tracker's data in one SQLite database: categories, spendings with up to
 * three tags, exchange rates, a tag list, recurring payments, accounts with balances and income
 * sources, and button amounts. One shared instance is reached through getInstance. onCreate builds
 * the schema for a new install and onUpgrade adds the pieces missing from an older one. Most read
 * methods return open cursors that the caller must close. Methods that take a database handle
 * write through it, while the others open their own readable or writable handle.
 * applyRecurringPayments also works with AccountManager to copy due recurring payments into
 * Spendings and reduce account balances.
 */
package com.dalnomex.spendingtracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SpendingDatabase extends SQLiteOpenHelper {

    /**
     * The single shared helper, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static SpendingDatabase instance;
    /**
     * The application context, used to read localized account and income-source names during
     * schema creation, upgrade and income deletion.
     */
    private Context context;

    /**
     * Synchronized so that two threads calling at once still build only one helper. The
     * application context is stored rather than the caller's, so the helper does not keep an
     * activity alive.
     */
    public static synchronized SpendingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SpendingDatabase(context.getApplicationContext());
        }
        return instance;
    }

//  makes the constructor private, so other classes can't instantiate this class
    private SpendingDatabase(Context context) {
        // Version 9 is the current schema. A database saved with a lower version goes through
        // onUpgrade when it is first opened.
        super(context, "Spendings.db", null, 9);
      this.context = context;
    }
//  Creates all tables for a fresh install.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Categories (_id INTEGER PRIMARY KEY,Date TEXT,Name TEXT,Icon TEXT )");
        db.execSQL("CREATE TABLE Spendings (_id INTEGER PRIMARY KEY,Date TEXT,Category TEXT,Sum TEXT,Note TEXT,Tag1 TEXT,Tag2 TEXT,Tag3 TEXT,AccountId INTEGER )");
        db.execSQL("CREATE TABLE ExchanteRates (_id INTEGER PRIMARY KEY,Currency TEXT,Rate TEXT,SavedByUser TEXT )");
        db.execSQL("CREATE TABLE Tags (_id INTEGER PRIMARY KEY,TagName TEXT unique )");
        db.execSQL("CREATE TABLE RecurringPayments (_id INTEGER PRIMARY KEY,Date TEXT,Category TEXT,Sum TEXT,Note TEXT,Tag1 TEXT,Tag2 TEXT,Tag3 TEXT,Repeat TEXT,NextDate TEXT,AccountId INTEGER )");
        // Besides creating the account tables, this seeds the default accounts and income sources,
        // so a new install starts with them in place.
        createAccountTables(db);
        db.execSQL("CREATE TABLE ButtonAmounts (_id INTEGER PRIMARY KEY,Offset INTEGER,Category TEXT,Currency TEXT,Amount REAL )");
    }

    /**
     * Each step runs when oldVersion is below its threshold, so a database several versions old
     * gets every missing step in order. For example, version 5 runs the steps for 6, 8 and 9, and
     * version 8 runs only the step for 9. Versions 5 and 7 add no step of their own. Any table or
     * column added here must match its definition in onCreate, or upgraded and new installs will
     * differ.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
//      newVersion is never used for now, but when called onUpgrade() is expected to bring your database up to newVersion from any previous version. In other words, oldVersion is the only variable here
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE ExchanteRates (_id INTEGER PRIMARY KEY,Currency TEXT,Rate TEXT,SavedByUser TEXT )");
    }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE Spendings ADD COLUMN Note TEXT");
            db.execSQL("ALTER TABLE Spendings ADD COLUMN Tag1 TEXT");
            db.execSQL("ALTER TABLE Spendings ADD COLUMN Tag2 TEXT");
            db.execSQL("ALTER TABLE Spendings ADD COLUMN Tag3 TEXT");
            db.execSQL("CREATE TABLE Tags (_id INTEGER PRIMARY KEY,TagName TEXT unique )");
        }
        if (oldVersion < 4){
            db.execSQL("CREATE TABLE Categories (_id INTEGER PRIMARY KEY,Date TEXT,Name TEXT,Icon TEXT )");
        }
        if(oldVersion < 6) {
            db.execSQL("CREATE TABLE RecurringPayments (_id INTEGER PRIMARY KEY,Date TEXT,Category TEXT,Sum TEXT,Note TEXT,Tag1 TEXT,Tag2 TEXT,Tag3 TEXT,Repeat TEXT,NextDate TEXT,AccountId INTEGER )");
        }
        if(oldVersion < 8) {
            createAccountTables(db);
            // Reads back the cash account that createAccountTables just inserted, by its localized
            // name, so its id can become the default AccountId for rows that already exist.
            Cursor c = db.rawQuery("SELECT _id FROM Accounts WHERE Account=?", new String[]{context.getString(R.string.cash)});
            c.moveToFirst();
            long cashId = c.getLong(0);
            c.close();
            // SQLite fills the DEFAULT value into every existing row, so all older spendings are
            // assigned to the cash account.
            db.execSQL("ALTER TABLE Spendings ADD COLUMN AccountId INTEGER DEFAULT " + cashId);
            // If oldVersion is below 6, RecurringPayments was created earlier in this same upgrade
            // and already has AccountId. Adding the column again would fail, so it is added only
            // to tables that existed before.
            if(oldVersion >= 6 ) {
                db.execSQL("ALTER TABLE RecurringPayments ADD COLUMN AccountId INTEGER DEFAULT " + cashId);
            }
        }
        if(oldVersion < 9){
            db.execSQL("CREATE TABLE ButtonAmounts (_id INTEGER PRIMARY KEY,Offset INTEGER,Category TEXT,Currency TEXT,Amount REAL )");
        }
    }

    /**
     * Builds the four account-related tables and seeds them. Cash and card accounts are created as
     * active, each gets a zero balance row, and each gets five income sources. Every seed row
     * finds its account id with a subquery on the localized name, so the two account inserts must
     * run before the others.
     */
    private void createAccountTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Accounts (_id INTEGER PRIMARY KEY,Account TEXT,IsActive INTEGER )");
        db.execSQL("CREATE TABLE Income (_id INTEGER PRIMARY KEY,Date TEXT,AccountId INTEGER,Amount REAL,Source TEXT,IsTransfer INTEGER,Note TEXT )");
        db.execSQL("CREATE TABLE AccountsBalance (_id INTEGER PRIMARY KEY,AccountId INTEGER,Balance REAL,IsActive INTEGER,ActiveFrom TEXT )");
        db.execSQL("CREATE TABLE ImcomeSources (_id INTEGER PRIMARY KEY,AccountId INTEGER,IncomeSource TEXT )");
        db.execSQL("INSERT INTO Accounts (Account,IsActive) VALUES('"+ context.getString(R.string.cash)+"','1')" );
        db.execSQL("INSERT INTO Accounts (Account,IsActive) VALUES('"+ context.getString(R.string.card) +"','1')" );
        db.execSQL("INSERT INTO AccountsBalance (AccountId,Balance) VALUES((SELECT _id FROM Accounts WHERE Account='"+ context.getString(R.string.cash) +"'),'0')");
        db.execSQL("INSERT INTO AccountsBalance (AccountId,Balance) VALUES((SELECT _id FROM Accounts WHERE Account='"+ context.getString(R.string.card) +"'),'0')");
        //add income sources for cash
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.cash)+"'),'"+context.getString(R.string.salary)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.cash)+"'),'"+context.getString(R.string.gifts)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.cash)+"'),'"+context.getString(R.string.card)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.cash)+"'),'"+context.getString(R.string.other_income)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.cash)+"'),'"+context.getString(R.string.initial_balance)+"')");
        //add income sources for card
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.card)+"'),'"+context.getString(R.string.salary)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.card)+"'),'"+context.getString(R.string.gifts)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.card)+"'),'"+context.getString(R.string.cash)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.card)+"'),'"+context.getString(R.string.other_income)+"')");
        db.execSQL("INSERT INTO ImcomeSources (AccountId,IncomeSource) VALUES((SELECT _id FROM Accounts WHERE Account='"+context.getString(R.string.card)+"'),'"+context.getString(R.string.initial_balance)+"')");
    }
//This method is responsible for creating new rows in the table, which we managed to create on our onCreate() method.
    public void insertSpending(Transaction spending, SQLiteDatabase db) {
        // Builds one Spendings row from the transaction. It writes through the caller's handle, so
        // it joins any transaction the caller has open on that handle.
        ContentValues cv = new ContentValues();
        cv.put("AccountId", spending.getAccountId()); //These are Column names
        cv.put("Date", spending.getDate());
        cv.put("Category", spending.getCategory());
        cv.put("Sum", spending.getSum());
        cv.put("Note", spending.getNote());

        // The three tag variables stay in scope after the loop, so the tag values written to the
        // row can then also be registered in the Tags table.
        String tag1 = "";
        String tag2 = "";
        String tag3 = "";
        ArrayList<String> tags = spending.getTags();
        // Each tag column receives the tag from the matching position in the list, or an empty
        // string when the list is shorter.
        for (int i=0;i<3;i++){
            if (i==0) {
                if (tags.size() >= 1)
                    tag1 = tags.get(0);
                else
                    tag1 = "";
                cv.put("Tag1", tag1);
            }
            if (i==1) {
                if (tags.size() >= 2)
                    tag2 = tags.get(1);
                else
                    tag2 ="";
                cv.put("Tag2", tag2);
            }
            else {
                if (tags.size() >= 3)
                    tag3 = tags.get(2);
                else
                    tag3="";
                cv.put("Tag3", tag3);
            }
        }
        // ContentValues.put replaces an earlier value for the same key, so each tag column ends up
        // with the last value set in the loop.
        db.insert("Spendings", "null", cv);
        // Empty tags are skipped, so the Tags table never gains a blank entry from here.
        if (!tag1.isEmpty()) {
            ContentValues cv2 = new ContentValues();
            cv2.put("TagName", tag1);
            db.replace("Tags","null",cv2); //using replace instead of insert, so that in case tag already exists, we don't end up with duplicates.
        }
        if (!tag2.isEmpty()) {
            ContentValues cv2 = new ContentValues();
            cv2.put("TagName", tag2);
            db.replace("Tags","null",cv2);
        }
        if (!tag3.isEmpty()) {
            ContentValues cv2 = new ContentValues();
            cv2.put("TagName", tag3);
            db.replace("Tags","null",cv2);
        }
    }

    /**
     * Returns spendings as Transaction objects, newest first. When either date is null, every
     * spending is returned. Dates are TEXT, so BETWEEN compares strings and includes both ends.
     */
    public ArrayList<Transaction> getSpendings( String dateFrom, String dateTo) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"_id", "Date", "Category", "Sum", "AccountId", "Note", "Tag1", "Tag2", "Tag3"};
        Cursor data=null;
        if ((dateTo!=null) && (dateFrom != null))
            data = db.query("Spendings", columns, "Date BETWEEN ? AND ?", new String[]{dateFrom, dateTo}, null, null, "Date DESC");
        else
            data = db.query("Spendings", columns, null,null, null, null, "Date DESC");

        ArrayList<Transaction> spendingsList = new ArrayList<>();

        // An empty result returns an empty list rather than null. The cursor is closed in both
        // cases.
        if (data.getCount() > 0) {
            data.moveToFirst();

            do {
                long id = data.getLong(0); //First column
                String date = data.getString(1);
                String category = data.getString(2);
                String sum = data.getString(3);
                long accountId = data.getLong(4);
                String note = data.getString(5);
                String tag1 = data.getString(6);
                String tag2 = data.getString(7);
                String tag3 = data.getString(8);

                // The positions in getLong and getString follow the order of the columns array, so
                // the two must change together.
                Transaction newSpending = new Transaction(id, date, category, sum);
                newSpending.setAccountId(accountId);
                newSpending.setNote(note);
                newSpending.setTagOne(tag1);
                newSpending.setTagTwo(tag2);
                newSpending.setTagThree(tag3);

                spendingsList.add(newSpending);

            } while (data.moveToNext());
        }
        data.close();
        return spendingsList;
    }

    /**
     * Groups spendings in the date range by category, with TotalSum as the sum of Sum for each
     * group. The Sum column is TEXT and SQLite converts it to a number for SUM. A negative
     * accountId means all accounts, and an empty tag list means no tag filter.
     */
    public Cursor getCategoryTotals( String dateFrom, String dateTo, ArrayList<String> tags, long accountId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"_id", "Category", "SUM(Sum) TotalSum"};
        int ctr=0;
        if (accountId>=0 ) ctr=3;
        else ctr=2;
        // The argument array must match the placeholders in order: two dates, then the account id
        // if one is given, then the tag list three times, once for each of Tag1, Tag2 and Tag3.
        // For example, accountId 5 with tags [a, b] gives 3 + 2*3 = 9 arguments: from, to, "5", a,
        // b, a, b, a, b.
        String[] args = new String [ctr+tags.size()*3];
        args[0] = dateFrom;
        args[1] = dateTo;
        if(accountId>=0) args[2] = String.valueOf(accountId);
        if (tags.size() > 0){
            for (int j=0; j<3;j++) {
                for (int i = 0; i < tags.size(); i++) {
                    // Copy j of the tag list starts at index ctr + size*j. With ctr 2 and two
                    // tags, the copies fill indexes 2-3, 4-5 and 6-7.
                    args[ctr + i+tags.size()*j] = tags.get(i);
                }
            }
        }
        // The filter strings are appended in the same order the arguments were laid out: account
        // first, then tags. Swapping them would bind tags to AccountId.
        Cursor data = db.query("Spendings", columns, "( Date BETWEEN  ? AND ? ) " + buildAccountFilter(accountId) + buildTagFilter(tags), args, "Category", null, "Date DESC");
        return data;
    }

    /**
     * Returns a clause with one placeholder per tag for each tag column. A row matches when any of
     * its three tag columns equals any requested tag. For two tags the clause is "AND (Tag1 IN
     * (?,?) OR Tag2 IN (?,?) OR Tag3 IN (?,?) )". An empty list gives "", which adds no
     * placeholders.
     */
    String buildTagFilter(ArrayList<String> tags){
        String result = "";
        if (tags.size() > 0){
                result = "AND (Tag1 IN ("+ TextUtils.join(",", Collections.nCopies(tags.size(), "?"))+")" +
                        " OR Tag2 IN ("+ TextUtils.join(",", Collections.nCopies(tags.size(), "?"))+")" +
                        " OR Tag3 IN ("+ TextUtils.join(",", Collections.nCopies(tags.size(), "?"))+")" +
                        " )";
        }
        return result;
    }

    /**
     * A negative id stands for all accounts and adds neither a clause nor a placeholder. Callers
     * size their argument arrays by the same accountId >= 0 test.
     */
    String buildAccountFilter(long accountId){
        if (accountId >=0)
            return "AND AccountId=? ";
        else
            return "";
    }

    /**
     * Lists single spendings in one category, oldest first, with the same account and tag filters
     * as getCategoryTotals. The argument layout is the same, with category in slot 2, so the
     * account id moves to slot 3 and tags start at index 3 or 4.
     */
    public Cursor getCategorySpendings(String category, String dateFrom, String dateTo, ArrayList<String> tags, long accountId){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"_id", "Date", "Sum", "AccountId"};
        int ctr = 0;
        if(accountId>=0) ctr=4;
        else ctr=3;
        String[] args = new String[ctr+tags.size()*3];
        args[0] = dateFrom;
        args[1] = dateTo;
        args[2] = category;
        if(accountId>=0) args[3] = String.valueOf(accountId);
        if (tags.size() > 0){
            for (int j=0; j<3;j++) {
                for (int i = 0; i < tags.size(); i++) {
                    args[ctr + i+tags.size()*j] = tags.get(i);
                }
            }
        }
        Cursor cursor = db.query("Spendings", columns, "Date BETWEEN ? AND ? AND Category=? "+ buildAccountFilter(accountId) + buildTagFilter(tags), args, null, null, "Date ASC");

        return cursor;
    }

    /**
     * Returns at most 100 spendings in the category, newest first, because of the limit argument.
     * The caller closes the cursor.
     */
    public Cursor getSpendingsByCategory(String selectedCategory) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"_id", "Date", "Sum", "AccountId"};

        Cursor data = db.query("Spendings", columns, "Category=?", new String[]{selectedCategory}, null, null, "Date DESC", "100");

        return data;
    }

    /**
     * Deletes through the caller's handle and returns the number of rows removed, which is 0 when
     * no row has that id.
     */
    public int deleteSpending(long id, SQLiteDatabase dbs) {
        int result = -1;
        SQLiteDatabase db = dbs;

        Log.d("SpendingTracker", "Delete spending id: " + id);

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};

//      The delete() method in SQLiteDatabase returns the number of deleted rows.
        result = db.delete("Spendings", whereClause, whereArgs);

        return result;
    }

    /**
     * Returns an open cursor with at most one row, since _id is the primary key. It is empty for
     * an unknown id.
     */
    public Cursor getSpendingDetails(long id) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"Category", "Date", "Sum","Note", "Tag1", "Tag2", "Tag3"};
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        Cursor data = db.query("Spendings", columns, whereClause, whereArgs, null, null, null);

        return data;
    }

    /**
     * Returns the number of rows updated: 1 for an existing id, 0 otherwise.
     */
    public int updateSpendingDate(long id, String newDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("Date", newDate);

        return db.update("Spendings", cv, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Uses the caller's handle, so the change can sit in the same transaction as the balance
     * updates the caller makes.
     */
    public int updateSpendingSumAndAccount(long id, String newSum, long newAccountId, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();

        cv.put("Sum", newSum);
        cv.put("AccountId", newAccountId);

        return db.update("Spendings", cv, "_id=?", new String[]{String.valueOf(id)});
    }
    /**
     * Returns the first matching rate string, or an empty string when no rate is stored for the
     * currency.
     */
    public String getExchangeRate(String currency){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"_id", "Currency", "Rate"};
        Cursor data = db.query("ExchanteRates", columns, "Currency=?", new String[]{currency}, null, null, null);
        String rate ="";

        if (data.moveToNext()) {
            rate = data.getString(data.getColumnIndex("Rate"));
        }
        data.close();
        return rate;
    }

    /**
     * Works as an upsert: it updates the row for the currency and inserts one only when no row was
     * updated. The return value is the number of rows updated, so it is 0 when a new row was
     * inserted. SavedByUser is stored as the text "true" or "false".
     */
    public long saveExchangeRate(String currency, String amount, Boolean savedByUser) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("Currency", currency);
        cv.put("Rate", amount);
        cv.put("SavedByUser", savedByUser.toString());

        String strFilter = "Currency=?";
        int recordsUpdated = db.update("ExchanteRates", cv, strFilter, new String[]{currency});

        if (recordsUpdated == 0) {
            db.insert("ExchanteRates","null", cv);
        }
        return (long) recordsUpdated;
    }

    /**
     * Deletes each name separately, and a name with no match is ignored.
     */
    public void deleteTags(ArrayList<String> tagsStrings) {
//        lets delete the tags from Tags table
        SQLiteDatabase db = this.getWritableDatabase();

        for (String tag : tagsStrings) {
            db.delete("Tags", "TagName=?", new String[]{tag});
        }
    }

    /**
     * Returns every stored tag name in the table's natural order, leaving out empty names.
     */
    public ArrayList<String> getTags() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"_id", "TagName"};

        Cursor data = db.query("Tags", columns, null, null, null, null, null);

        ArrayList<String> tagsList = new ArrayList<>();

        if (data.getCount() > 0) {
            data.moveToFirst();

            do {
                String tagName = data.getString(1);
                if (!tagName.isEmpty())
                    tagsList.add(tagName);
            } while (data.moveToNext());
        }
        data.close();
        return tagsList;
    }

    /**
     * Returns the row id of the last insert that ran, or -1 when nothing was inserted.
     * SQLiteDatabase.insert also returns -1 when a row fails to insert, which includes a name that
     * breaks the unique constraint on TagName.
     */
    public long insertTags(ArrayList<String> tags)   {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = -1;
        if (tags.size() == 1 && !tags.get(0).isEmpty()) {
           ContentValues cv2 = new ContentValues();
            cv2.put("TagName", tags.get(0));
            result = db.insert("Tags", "null", cv2);
        } else {
            // With several tags, all inserts run in one transaction. If any exception escapes,
            // endTransaction runs without setTransactionSuccessful and every insert rolls back.
            // Empty strings are skipped.
            if (tags.size() > 1) {
                db.beginTransaction();
                try {
                    for (String tag : tags) {
                        if (!tag.isEmpty()) {
                            ContentValues cv2 = new ContentValues();
                            cv2.put("TagName", tag);
                            result = db.insert("Tags", "null", cv2);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
        }
        return result;
    }

    /**
     * Returns the number of Spendings rows updated, not the tag count, since result is reassigned
     * after padding.
     */
    public int updateSpendingTags(long id, ArrayList<String> tags) {

        SQLiteDatabase db = this.getWritableDatabase();

        // A list with fewer than three tags is padded with empty strings in place, so the caller's
        // list grows too. For example, [a] becomes [a, "", ""] and clears Tag2 and Tag3. Any tag
        // past the third is not written to the row.
        int result = tags.size();
        if (result<3) {
            for (int i=result; i<3;i++)
                tags.add("");
        }

        ContentValues cv = new ContentValues();

        cv.put("Tag1", tags.get(0));
        cv.put("Tag2", tags.get(1));
        cv.put("Tag3", tags.get(2));

        result = db.update("Spendings", cv, "_id=?", new String[]{String.valueOf(id)});
        // Adds the tags to the Tags table after the row update. The empty padding entries are
        // skipped inside insertTags.
        insertTags(tags);
        return result;
    }

    public int updateSpendingNote(long id, String note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("Note", note);

        int result = db.update("Spendings", cv, "_id=?", new String[]{String.valueOf(id)});

        return result;
    }

    /**
     * Returns every column of the named table. The table name is placed directly into the SQL, so
     * it must be a real table name. When a date range is given, the table must have a Date column.
     */
    public Cursor getTableRows(String selectedTable, String dateFrom, String dateTo) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor data = null;
        if ((dateFrom!=null) && (dateTo != null)) {
            data = db.query(selectedTable, null, "\"Date\" BETWEEN ? AND ? ", new String[]{dateFrom, dateTo}, null, null, null);
        } else {
            data = db.query(selectedTable, null, null, null, null, null, null);
        }
        return data;
    }

    /**
     * Without both dates, the "1" where clause matches every row and empties Spendings. The
     * caller's handle is used so this can join a larger transaction.
     */
    public int deleteSpendingsBetween(String dateFrom, String dateTo, SQLiteDatabase db) {
        int result = 0;

        if  ((dateFrom != null) && (dateTo != null)){
            String whereClause = "Date BETWEEN ? AND ?";
            result = db.delete("Spendings", whereClause, new String[]{dateFrom, dateTo});
        } else {
            result = db.delete("Spendings", "1", null);
        }

        return result;
    }

    /**
     * With a date range, rows whose Source is the localized initial-balance name are kept. Without
     * a range, every income row is deleted, including those.
     */
    public int deleteIncomeBetween(String dateFrom, String dateTo, SQLiteDatabase db) {
        int result = 0;

        if  ((dateFrom != null) && (dateTo != null)){
            String whereClause = "Date BETWEEN ? AND ? AND Source != ? ";
            result = db.delete("Income", whereClause, new String[]{dateFrom, dateTo, context.getString(R.string.initial_balance)});
        } else {
            result = db.delete("Income", "1", null);
        }

        return result;
    }

    /**
     * Returns the number of tags removed. The "1" clause makes delete return a row count instead
     * of 0.
     */
    public int deleteAllTags() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("Tags", "1", null);

        return result;
    }

    public int deleteAllRecurringPayments() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("RecurringPayments", "1", null);

        return result;
    }

    /**
     * Inserts the template and registers its non-empty tags in Tags. replace keeps TagName unique.
     * Returns false, after logging, when an exception occurs. The insert and tag writes are not in
     * one transaction, so work done before the failure stays.
     */
    public boolean saveRecurringPayment(RecurringExpense expense) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("Date", expense.getDate());
        cv.put("Category", expense.getCategory());
        cv.put("Sum", expense.getSum());
        cv.put("Note", expense.getNote());
        cv.put("Repeat", expense.getRepeatOption());
        cv.put("Tag1", expense.getTagOne());
        cv.put("Tag2", expense.getTagTwo());
        cv.put("Tag3", expense.getTagThree());
        cv.put("NextDate", expense.getNextDate());
        cv.put("AccountId", expense.getAccountId());

        boolean result = true;

        try {
            db.insert("RecurringPayments", "null", cv);

            if (!expense.getTagOne().isEmpty()) {
                ContentValues cv2 = new ContentValues();
                cv2.put("TagName", expense.getTagOne());
                db.replace("Tags","null",cv2);
            }

            if (!expense.getTagTwo().isEmpty()) {
                ContentValues cv2 = new ContentValues();
                cv2.put("TagName", expense.getTagTwo());
                db.replace("Tags","null",cv2);
            }

            if (!expense.getTagThree().isEmpty()) {
                ContentValues cv2 = new ContentValues();
                cv2.put("TagName", expense.getTagThree());
                db.replace("Tags","null",cv2);
            }
        } catch (Exception ex) {
            result = false;
            Log.e("SpendingTracker", "Error while saving new recurring payment! " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns recurring templates ordered by next due date, filtered on their start Date when both
     * bounds are given. The caller closes the cursor.
     */
    public Cursor getRecurringPayments(String dateFrom, String dateTo) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"_id", "Category", "Sum", "Date", "Repeat", "NextDate", "Tag1", "Tag2", "Tag3", "Note", "AccountId"};

        Cursor data;
        if ((dateFrom != null) && (dateTo != null)) {
            data = db.query("RecurringPayments", columns, "\"Date\" BETWEEN ? AND ? ", new String[]{dateFrom, dateTo}, null, null, "NextDate ASC");
        } else {
            data = db.query("RecurringPayments", columns, null, null, null, null, "NextDate ASC");
        }

        return data;
    }

    public int deleteRecurringPayment(long id) {
        SQLiteDatabase db = this.getWritableDatabase();

        Log.d("SpendingTracker", "Delete recurring payment id: " + id);

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        int result = db.delete("RecurringPayments", whereClause, whereArgs);

        return result;
    }

    /**
     * Turns each recurring expense into a Spendings row dated at its NextDate, moves NextDate
     * forward, and builds per-account totals. All database writes share one transaction, so a
     * failure rolls back every inserted spending and date change and rethrows after showing the
     * error. Returns the size of the input list.
     */
    public int applyRecurringPayments(ArrayList<RecurringExpense> recurringExpenses, AccountManager accountManager) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> accountNames = accountManager.getAccountNames();
        // Totals are keyed by account name and start at zero, so an account that gets no payments
        // still has an entry for the loop after the transaction.
        HashMap<String, Float> totals = new HashMap<>();
        for(String name: accountNames)
            totals.put(name, 0f);

        db.beginTransaction();
        try {
            for (RecurringExpense expense : recurringExpenses) {
                ContentValues cv = new ContentValues();
                cv.put("Date", expense.getNextDate());
                cv.put("Category", expense.getCategory());
                cv.put("Sum", expense.getSum());
                cv.put("Note", expense.getNote());
                cv.put("Tag1", expense.getTagOne());
                cv.put("Tag2", expense.getTagTwo());
                cv.put("Tag3", expense.getTagThree());
                cv.put("AccountId", expense.getAccountId());
                db.insert("Spendings", "null", cv);

                // The new date is read back from the expense after advanceDate, so the order
                // matters: the spending row uses the old NextDate and the template stores the new
                // one.
                expense.advanceDate(context);

                cv = new ContentValues();
                cv.put("NextDate", expense.getNextDate());
                db.update("RecurringPayments", cv, "_id=?", new String[]{String.valueOf(expense.getId())});

                Category account = accountManager.getAccount(expense.getAccountId());
                // Sum is parsed as a float here, so a value that is not numeric throws, and the
                // whole batch rolls back.
                Float amount = Float.valueOf(expense.getSum());
                // The entry for the account's name grows by this payment. With two payments of 10
                // and 5 to cash, the values passed on are 10 and then 15.
                totals.put(account.getName(), totals.get(account.getName()) + amount);
                accountManager.subtractBalance(account, totals.get(account.getName()), db);
            }

            db.setTransactionSuccessful();

        }  catch (Exception e) {
            AppHelpers.showError(e.getMessage(), this.context);
            throw e;
        } finally {
            db.endTransaction();
        }

        // After the transaction ends, each account's full total is passed to the subtractBalance
        // overload that takes no database handle.
        for(String key: totals.keySet())
            accountManager.subtractBalance(accountManager.getAccountByName(key), totals.get(key));

        return recurringExpenses.size();
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries instead of reading them into a cursor.
     */
    public long getSpendingCount() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "Spendings", null, null);
    }
}
