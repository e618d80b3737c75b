/*
 * Resolves an amount for each button offset per currency, with optional per-category overrides,
 * and caches every ButtonAmounts row in a map at construction. Lookups fall back from a
 * category-specific entry to a currency-wide entry with a null category, then to a built-in base
 * value scaled by the currency multiplier. Writes update the map and the table together. Setting a
 * currency-wide amount first clears every entry for that offset and currency, category overrides
 * included.
 */
package com.dalnomex.spendingtracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ButtonAmountManager {
  private Context context;
  private SpendingDatabase dbHelper;
  private CurrencySettings settings;

  /**
   * Cached copy of the ButtonAmounts table; a null category marks the currency-wide amount.
   */
  private HashMap<AmountKey, Float> amounts;

  private static ButtonAmountManager instance = null;

  private ButtonAmountManager(Context context){
    if(instance != null) {
      throw new IllegalStateException("Already instantiated");
    }
    this.context = context.getApplicationContext();
    this.settings = CurrencySettings.getInstance(context);
    dbHelper = SpendingDatabase.getInstance(this.context);
    load();
  }

  public static ButtonAmountManager getInstance(Context context) {
    if(instance == null) {
      instance = new ButtonAmountManager(context);
    }
    return instance;
  }

  private void load(){
    List<Payment> tuples = readAll();
    amounts = new HashMap<AmountKey, Float>();
    for (Payment t: tuples) {
      amounts.put(createKey(t.offset, t.currency, t.category), t.amount);
    }
  }

  /**
   * Offset indexes the nine base values, so it must be 0 to 8; e.g. offset 2 with a multiplier of
   * 10 gives 5 × 10 = 50.
   */
  public Float getDefaultAmount(int offset, String currency) {
    Integer multiplier = settings.getMultiplier();
    float[] buttonBaseValues = new float[] { 0.5f, 1f, 5f, 10f, 15f, 20f, 25f, 50f, 100f};
    return buttonBaseValues[offset] * multiplier;
  }

  public Float getAmount(int offset, String currency, String category) {
    // For offset 1, EUR and Food this returns the (1, EUR, Food) entry if cached, else (1, EUR,
    // null), else getDefaultAmount(1, EUR).
    return amounts.containsKey(createKey(offset, currency, category))
        ? amounts.get(createKey(offset, currency, category))
        : (amounts.containsKey(createKey(offset, currency, null)))
        ? amounts.get(createKey(offset, currency, null))
        : getDefaultAmount(offset,currency);
  }

  /**
   * Replaces all amounts for this offset and currency with one currency-wide amount; removal comes
   * first, or category overrides would keep taking precedence over the new value in getAmount.
   */
  public void setAmount(int offset, String currency, float amount) {
    this.removeAmount(offset, currency);
    this.setAmount(offset, currency, null, amount);
  }

  /**
   * Updates the map at once and writes through to the table; a null category stores the
   * currency-wide row.
   */
  public void setAmount(int offset, String currency, String category, float amount) {
    amounts.put(createKey(offset, currency, category), amount);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("Offset", offset);
    values.put("Category", category);
    values.put("Currency", currency);
    values.put("Amount", amount);
    // If this offset already exists (has been set before), this will update the value for category/currency
    db.insertWithOnConflict("ButtonAmounts", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Reads columns by position, so indexes 0 to 3 must follow the projection order Offset,
   * Category, Currency, Amount.
   */
  private List<Payment> readAll() {
    List<Payment> payments = new ArrayList<Payment>();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.query("ButtonAmounts", new String[] {"Offset", "Category", "Currency", "Amount" }, null, null, null, null, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      do {
        Integer offset = cursor.getInt(0);
        String category = cursor.getString(1);
        String currency = cursor.getString(2);
        Float amount = cursor.getFloat(3);

        payments.add(new Payment(offset, category, currency, amount));
      } while (cursor.moveToNext());
    }
    cursor.close();
    return payments;
  }

  /**
   * Drops every cached key with this offset and currency, whatever its category, through the
   * iterator so the key set can change during the loop, then deletes the matching rows.
   */
  private void removeAmount(Integer offset, String currency) {
    for (Iterator<AmountKey> it = amounts.keySet().iterator(); it.hasNext(); ) {
      AmountKey ak = it.next();
      if(ak.offset.equals(offset) && ak.currency.equals(currency)) {
        it.remove();
      }
    }
    amounts.remove(new AmountKey(offset, currency, null));

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete("ButtonAmounts", "offset=? and currency=?", new String[]{ offset.toString(), currency });
  }

  private AmountKey createKey(Integer offset, String currency, String category) {
    return new AmountKey(offset, currency, category);
  }

  /**
   * Value-based map key: offset and currency must be non-null, and a null category equals only
   * another null category.
   */
  private class AmountKey {
    Integer offset;
    String currency;
    String category;

    public AmountKey(Integer offset, String currency, String category) {
      this.offset = offset;
      this.currency = currency;
      this.category = category;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AmountKey amountKey = (AmountKey) o;

      if (!offset.equals(amountKey.offset)) return false;
      if (!currency.equals(amountKey.currency)) return false;
      return category != null ? category.equals(amountKey.category) : amountKey.category == null;

    }

    @Override
    public int hashCode() {
      int result = offset.hashCode();
      result = 31 * result + currency.hashCode();
      // A null category hashes as 0, consistent with equals, so the currency-wide key can be
      // found.
      result = 31 * result + (category != null ? category.hashCode() : 0);
      return result;
    }
  }
}
