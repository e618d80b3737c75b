package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Label;

import b.e.a.at;
import b.e.m;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpreadsheetExporter {

  private Context context;
  private CurrencySettings settings;
  private AccountManager accountManager;
  private m workbook;

  public SpreadsheetExporter(Context context){
    this.context = context;
    settings = CurrencySettings.getInstance(context);
    accountManager = AccountManager.getInstance(context);
  }

  public File export(String currencyCode, String start, String end) {
    String fileName = buildFileName(start, end);
    File file = prepareFile(fileName);
    try {
      workbook = createWorkbook(file);
      writeSpendings(currencyCode, start, end);
      writeIncome(currencyCode, start, end);
      writeCategories();
      writeRecurringPayments(currencyCode, start, end);
      workbook.d();
      workbook.c();

    } catch (Exception e) {
      Log.e("export", String.valueOf(e.getMessage()));

      file = null;
    }
    return file;
  }

  private String buildFileName(String start, String end) {
    if(start == null || end == null) {
      return "AllSpendingData.xls";
    }
    else {
      return "SpendingData_" + start.replaceAll("/", "") + "_" + end.replaceAll("/", "") + ".xls";
    }
  }

  private File prepareFile(String fileName) {
    File file = null;

    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      Log.w("SpendingTracker", "Shared storage not mounted!");
    } else {
      File mSharedDocumentsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      Log.d("SpendingTracker", "Shared storage path: " + mSharedDocumentsDirectory.getAbsolutePath());
      File mSharedStorageDirectory = mSharedDocumentsDirectory.getParentFile();
      Log.d("SpendingTracker", "Shared storage parent path: " + mSharedStorageDirectory.getAbsolutePath());

      File dir = new File(mSharedStorageDirectory.getAbsolutePath() + "/SpendingTrackerDD");
      if (dir.exists()) {
        Log.d("SpendingTracker", "Path exists ");
      }
      if (!dir.mkdirs()) {
        Log.e("SpendingTracker", "Directory not created");
      }
      File xlsFile = new File(dir, fileName);
      Log.d("SpendingTracker", "xls file path: " + xlsFile.getAbsolutePath());

      try {
        FileOutputStream f = new FileOutputStream(xlsFile);
        f.close();

      } catch (FileNotFoundException e) {
        Log.e("SpendingTracker", e.getStackTrace().toString());
        Log.e("SpendingTracker", e.getMessage());
        return file;
      } catch (IOException e) {
        Log.e("SpendingTracker", e.getMessage());
      }
      file = xlsFile;
    }
    return file;
  }

  private void writeSpendings(String defaultCurrency, String start, String end) throws at {
    b.e.l s = workbook.a("Spendings", workbook.b());
    SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
    Cursor cursor = dbHelper.getTableRows("Spendings", start, end);
    cursor.moveToFirst();
    List<String> columnNames = Arrays.asList(cursor.getColumnNames());
    writeHeader(s, columnNames, defaultCurrency);
    if (cursor.getCount() > 0) {
      do {
        for (int i = 1; i < cursor.getColumnCount(); i++) {
          String val = cursor.getString(i);
          if(cursor.getColumnName(i).equals("Sum")) {
            val = formatAmount(val, defaultCurrency);
          } else if(cursor.getColumnName(i).equals("AccountId")) {
            val = getAccountName(Long.valueOf(val));
          }
          writeCell(i - 1, cursor.getPosition() + 1, val, false, s);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  private void writeIncome(String defaultCurrency, String start, String end) throws at {
    b.e.l s = workbook.a("Income", workbook.b());
    SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
    Cursor cursor = dbHelper.getTableRows("Income", start, end);
    cursor.moveToFirst();
    List<String> columnNames = Arrays.asList(cursor.getColumnNames());
    writeHeader(s, columnNames, defaultCurrency);
    if (cursor.getCount() > 0) {
      do {
        for (int i = 1; i < cursor.getColumnCount(); i++) {
          String val = cursor.getString(i);
          if(cursor.getColumnName(i).equals("Amount")) {
            val = formatAmount(val, defaultCurrency);
          } else if(cursor.getColumnName(i).equals("AccountId")) {
            val = getAccountName(Long.valueOf(val));
          }
          writeCell(i - 1, cursor.getPosition() + 1, val, false, s);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  private void writeCategories() throws at {
    b.e.l s = workbook.a("Categories", workbook.b());
    ArrayList<Label> categories = CategoryManager.getInstance(context).getCategories();
    writeCell(0, 0, "Category", true, s);
    writeCell(1, 0, "Icon", true, s);

    for(int i = 0; i < categories.size(); i++) {
      Label category = categories.get(i);
      writeCell(0, i + 1, category.getSubtitle(), false, s);
      writeCell(1, i + 1, category.getKey(), false, s);
    }
  }

  private void writeRecurringPayments(String defaultCurrency, String start, String end) throws at {
    b.e.l s = workbook.a("RecurringPayments", workbook.b());
    SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
    Cursor cursor = dbHelper.getRecurringPayments(null,null);
    cursor.moveToFirst();
    List<String> columnNames = Arrays.asList(cursor.getColumnNames());
    writeHeader(s, columnNames, defaultCurrency);
    if (cursor.getCount() > 0) {
      do {
        for (int i = 1; i < cursor.getColumnCount(); i++) {
          String val = cursor.getString(i);
          if(cursor.getColumnName(i).equals("Sum")) {
            val = formatAmount(val, defaultCurrency);
          } else if(cursor.getColumnName(i).equals("AccountId")) {
            val = getAccountName(Long.valueOf(val));
          }
          writeCell(i - 1, cursor.getPosition() + 1, val, false, s);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  public m createWorkbook(File file) throws IOException {
    m w = null;
    b.m ws = new b.m();
    ws.b(true);
    w = b.l.a(file, ws);
    return w;
  }

  public void writeCell(int col, int row, String value, boolean header, b.e.l s) throws at {
    b.e.d_2 label = new b.e.d_2(col, row, value);
    if(header) {
      b.e.j cellFont = new b.e.j(b.e.j.b_6, 10, b.e.j.g);
      b.e.i cellFormat = new b.e.i(cellFont);
      cellFormat.b(b.c.a_2.c);
      label.a(cellFormat);
    }
    s.a(label);
  }

  private String formatAmount(String sum, String code){
    if(!settings.getDefaultCurrencyCode().equals(code)){
      sum = settings.formatAmount(sum);
    }
    return (sum.endsWith("000000") && (sum.charAt(sum.length() - 7) != '.'))? sum.substring(0, sum.length() - 6): sum;
  }

  private String getAccountName(long id){
    return accountManager.getAccount(id).getName();
  }

  private void writeHeader(b.e.l s, List<String> columnNames, String defaultCurrency) throws at {
    int i = 0;
    for(String name: columnNames) {
      if(name.equalsIgnoreCase("Amount")) {
        name = name + " (" + defaultCurrency + ")";
      }
      if(name.equalsIgnoreCase("Sum")) {
        name = "Amount (" + defaultCurrency + ")";
      }
      if(name.equalsIgnoreCase("AccountId")) {
        name = "Account";
      }
      if(!name.equalsIgnoreCase("_id")) {
        writeCell(i, 0, name, true, s);
        i++;
      }
    }
  }

}
