/*
 * Keeps an in-memory cache of active accounts loaded from the Accounts, AccountsBalance and
 * ImcomeSources tables. It also offers paired methods that change balances and activation either
 * in the database or in that cache. reload rebuilds both maps in a fixed order: accounts first,
 * then balances and income tags, which attach only to accounts already in the map. A single
 * instance is shared through getInstance and holds the application context. The database overloads
 * take the caller's SQLiteDatabase and read the cached amount, while the other overloads change
 * only the cached Category, so callers keep the two in step.
 */
package com.dalnomex.spendingtracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.Category;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class AccountManager {
  private Context context;
  /**
   * Active accounts keyed by database _id; only loadAccounts adds to it.
   */
  private HashMap<Long, Category> accountsById;
  /**
   * Maps an account name to its _id; a duplicate name keeps the id of the row read last.
   */
  private HashMap<String,Long> idsByName;

  private static AccountManager instance = null;

  private AccountManager(Context context){
    if(instance != null) {
      throw new IllegalStateException("Already instantiated");
    }
    // Holding the application context keeps the shared instance from retaining a shorter-lived
    // context.
    this.context = context.getApplicationContext();
    reload();
  }

  /**
   * Creates the shared instance on the first call; later calls ignore their context argument.
   */
  public static AccountManager getInstance(Context context) {
    if(instance == null) {
      instance = new AccountManager(context);
    }
    return instance;
  }

  /**
   * Discards both maps and rebuilds them; loadAccounts must run first because the other two
   * loaders only update accounts it already put in the map.
   */
  public void reload(){
    accountsById = new HashMap<Long, Category>();
    idsByName = new HashMap<String, Long>();

    loadAccounts();
    loadBalances();
    loadIncomeSources();
  }

  /**
   * Returns a fresh list in HashMap order, so the Account DESC order of the query is not kept; the
   * list is new but the Category objects are the cached ones.
   */
  public ArrayList<Category> getAccounts(){
    Collection<Category> accounts = accountsById.values();
    ArrayList<Category> list = new ArrayList<Category>();
    list.addAll(accounts);
    return list;
  }

  public Category getAccountByName(String name){
    Long id = idsByName.get(name);
    return id != null? accountsById.get(id): null;
  }

  public Category getAccount(long id){
    return accountsById.get(id);
  }

  /**
   * Returns the internal map itself, so any change a caller makes alters name lookups here.
   */
  public HashMap<String, Long> getAccountIds() {
    return idsByName;
  }

  public ArrayList<String> getAccountNames() {
    Set<String> keys = getAccountIds().keySet();
    ArrayList<String> list = new ArrayList<String>();
    list.addAll(keys);
    return list;
  }

  /**
   * Stores Balance = cached amount minus expense for this account's row and leaves the cache
   * alone; e.g. cached 100 and expense 30 stores 70. Because it reads the cached value, calling it
   * after the cache-only overload would subtract the expense twice in the database. Unchecked
   * accounts are skipped.
   */
  public void subtractBalance(Category account, Float expense, SQLiteDatabase db) {
    if(account.isChecked()){
      Float val = account.getAmount();

      ContentValues values = new ContentValues();
      values.put("Balance", val - expense);
      db.update("AccountsBalance", values, "AccountId=?", new String[] { String.valueOf(account.getId())});
    }
  }

  /**
   * Cache-only counterpart; it also skips unchecked accounts.
   */
  public void subtractBalance(Category account, Float expense) {
    if(account.isChecked()){
      account.setAmount(account.getAmount() - expense);
    }
  }

  /**
   * Mirror of the database subtractBalance with the sign flipped: cached 100 plus 30 stores 130.
   */
  public void addBalance(Category account, Float incomeVal, SQLiteDatabase db) {
    if(account.isChecked()){
      Float val = account.getAmount();

      ContentValues values = new ContentValues();
      values.put("Balance", val + incomeVal);
      db.update("AccountsBalance", values, "AccountId=?", new String[] { String.valueOf(account.getId())});
    }
  }

  public void addBalance(Category account, Float incomeVal) {
    if(account.isChecked()){
      account.setAmount(account.getAmount() + incomeVal);
    }
  }

  /**
   * Zeroes and unchecks every cached account, then clears IsActive and Balance on all
   * AccountsBalance rows; stepping the cursor with moveToFirst is what makes rawQuery run the
   * statement.
   */
  public void deactivateAll() {
    for (Category acct: accountsById.values()) {
      acct.setChecked(false);
      acct.setAmount(0f);
    }

    SQLiteDatabase db = SpendingDatabase.getInstance(context).getWritableDatabase();
    Cursor deleteCursor = db.rawQuery("UPDATE AccountsBalance SET IsActive= 0, Balance= 0", new String[]{});
    deleteCursor.moveToFirst();
    deleteCursor.close();
  }

  /**
   * Cache-only; acct must be a loaded active account, or the lookup by id returns null.
   */
  public void resetAccount(Category acct) {
    Category storedAccount = accountsById.get(acct.getId());
    storedAccount.setAmount(0f);
    storedAccount.setChecked(false);
  }

  /**
   * Stores the opening balance, IsActive = 1 and today's date as ActiveFrom. It returns true only
   * when exactly one row matched, so a missing row gives false. The cache is untouched; the
   * two-argument overload updates it.
   */
  public boolean activateAccount(Category acct, Float amount, SQLiteDatabase db) {
    String activeFrom = DateFormatter.formatDate(Calendar.getInstance().getTime());

    ContentValues values = new ContentValues();
    values.put("Balance", amount);
    values.put("IsActive", 1);
    values.put("ActiveFrom", activeFrom);
    int rows_affected = db.update("AccountsBalance", values, "AccountId=?", new String[] { String.valueOf(acct.getId())});
    return rows_affected == 1;
  }

  public void activateAccount(Category acct, Float amount) {
    acct.setAmount(amount);
    acct.setChecked(true);
  }

  // *** private methods *** //

  private int loadAccounts() {
    SQLiteDatabase db = SpendingDatabase.getInstance(context).getReadableDatabase();

    // Only rows with IsActive = 1 become cached accounts, though the returned count includes
    // inactive rows.
    Cursor cursor = db.query("Accounts", new String[]{"_id", "Account", "IsActive"}, null, null,null,null, "Account DESC");
    int count = cursor.getCount();
    if(count > 0) {
      cursor.moveToFirst();
      do {
        int isActive = cursor.getInt(cursor.getColumnIndex("IsActive"));
        if(isActive == 1) {
          Long id = cursor.getLong(cursor.getColumnIndex("_id"));
          String name = cursor.getString(cursor.getColumnIndex("Account"));
          Category cat = new Category(id, name);
          // Only the account whose name equals the cash string gets the cash color; every other
          // account gets the card color.
          int color = name.equals(context.getResources().getString(R.string.cash)) ? ContextCompat.getColor(context.getApplicationContext(), R.color.cash_color) : ContextCompat.getColor(context.getApplicationContext(), R.color.card_color);
          cat.setColor(color);
          accountsById.put(id, cat);
          idsByName.put(name,id);
        }
      } while (cursor.moveToNext());
    }

    cursor.close();
    return count;
  }

  /**
   * Sets amount and checked state from AccountsBalance; rows whose AccountId is not a cached
   * active account are ignored.
   */
  private void loadBalances() {
    SQLiteDatabase db = SpendingDatabase.getInstance(context).getReadableDatabase();

    Cursor cursor = db.query("AccountsBalance", new String[]{"AccountId", "Balance", "IsActive"}, null, null,null,null, null);
    int count = cursor.getCount();
    if(count > 0) {
      cursor.moveToFirst();
      do {
        Long id = cursor.getLong(cursor.getColumnIndex("AccountId"));
        Category acct = accountsById.get(id);
        if(acct != null) {
          acct.setAmount(cursor.getFloat(cursor.getColumnIndex("Balance")));
          acct.setChecked(cursor.getInt(cursor.getColumnIndex("IsActive")) == 1);
        }
      } while (cursor.moveToNext());
    }

    cursor.close();
  }

  /**
   * Adds each income source name as a tag on its account, skipping the entry equal to the initial
   * balance string.
   */
  private void loadIncomeSources() {
    SQLiteDatabase db = SpendingDatabase.getInstance(context).getReadableDatabase();

    Cursor cursor = db.query("ImcomeSources", new String[]{"AccountId", "IncomeSource"}, null, null,null,null, null);
    int count = cursor.getCount();
    if(count > 0) {
      cursor.moveToFirst();
      do {
        Long id = cursor.getLong(cursor.getColumnIndex("AccountId"));
        Category acct = accountsById.get(id);
        if(acct != null) {
          String src = cursor.getString(cursor.getColumnIndex("IncomeSource"));
          if(!src.equals(context.getResources().getString(R.string.initial_balance))){
            acct.addTag(src);
          }
        }
      } while (cursor.moveToNext());
    }

    cursor.close();
  }

}
