/*
 * Exports spending data to an .xls workbook with the jxl library. export names the file from the
 * date range and creates it in a SpendingTrackerDD folder beside the shared Downloads directory.
 * It then appends the sheets Spendings, Income, Categories and RecurringPayments in that order and
 * writes the workbook; any exception is logged, the workbook is closed and null is returned
 * instead of the file. The row sheets share one pattern: a bold header row from the cursor's
 * column names with _id dropped, then one row per record, where amounts are formatted and account
 * ids become account names from AccountManager.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.dalnomex.spendingtracker.model.CurrencySettings;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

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
  /**
   * Set by export and used by each write step, so the write methods only work inside export.
   */
  private WritableWorkbook workbook;

  public SpreadsheetExporter(Context context){
    this.context = context;
    settings = CurrencySettings.getInstance(context);
    accountManager = AccountManager.getInstance(context);
  }

  /**
   * Returns the written file, or null when shared storage is unusable or any write step throws;
   * start and end may be null, which names the file for all data.
   */
  public File export(String currencyCode, String start, String end) {
    String fileName = buildFileName(start, end);
    File file = prepareFile(fileName);
    try {
      workbook = createWorkbook(file);
      writeSpendings(currencyCode, start, end);
      writeIncome(currencyCode, start, end);
      writeCategories();
      writeRecurringPayments(currencyCode, start, end);
      workbook.write();
      workbook.close();

    } catch (Exception e) {
      Log.e("export", String.valueOf(e.getMessage()));
      try {
        if (workbook != null) workbook.close();
      } catch (Exception closeError) {
        Log.e("export", String.valueOf(closeError.getMessage()));
      }
      // Reports failure to the caller; a partly written file may remain on disk.
      file = null;
    }
    return file;
  }

  /**
   * Slashes are removed so the range fits in a file name; if either bound is null, the fixed
   * all-data name is used.
   */
  private String buildFileName(String start, String end) {
    if(start == null || end == null) {
      return "AllSpendingData.xls";
    }
    else {
      return "SpendingData_" + start.replaceAll("/", "") + "_" + end.replaceAll("/", "") + ".xls";
    }
  }

  /**
   * Returns null when external storage is not mounted or the file can't be opened. Opening and
   * closing a FileOutputStream creates or truncates the file before jxl writes it.
   */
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
      // mkdirs also returns false when the folder already exists, so this log alone does not mean
      // failure.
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

  private void writeSpendings(String defaultCurrency, String start, String end) throws WriteException {
    WritableSheet s = workbook.createSheet("Spendings", workbook.getNumberOfSheets());
    SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
    Cursor cursor = dbHelper.getTableRows("Spendings", start, end);
    cursor.moveToFirst();
    List<String> columnNames = Arrays.asList(cursor.getColumnNames());
    writeHeader(s, columnNames, defaultCurrency);
    if (cursor.getCount() > 0) {
      do {
        // Column 0 is skipped to match writeHeader dropping _id, which holds only if _id is the
        // first column. Cells shift left by one, and data starts at row 1 under the header.
        for (int i = 1; i < cursor.getColumnCount(); i++) {
          String val = cursor.getString(i);
          if(cursor.getColumnName(i).equals("Sum")) {
            val = formatAmount(val, defaultCurrency);
          } else if(cursor.getColumnName(i).equals("AccountId")) {
            // The account must be loaded in AccountManager; otherwise getAccount returns null, and
            // the resulting exception ends the export with null.
            val = getAccountName(Long.valueOf(val));
          }
          writeCell(i - 1, cursor.getPosition() + 1, val, false, s);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  /**
   * Like writeSpendings, except that the amount column here is named Amount rather than Sum.
   */
  private void writeIncome(String defaultCurrency, String start, String end) throws WriteException {
    WritableSheet s = workbook.createSheet("Income", workbook.getNumberOfSheets());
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

  /**
   * Writes CategoryManager's in-memory categories, not database rows, in their sorted order, with
   * the name and icon key on each row.
   */
  private void writeCategories() throws WriteException {
    WritableSheet s = workbook.createSheet("Categories", workbook.getNumberOfSheets());
    ArrayList<com.dalnomex.spendingtracker.model.Label> categories = CategoryManager.getInstance(context).getCategories();
    writeCell(0, 0, "Category", true, s);
    writeCell(1, 0, "Icon", true, s);

    for(int i = 0; i < categories.size(); i++) {
      com.dalnomex.spendingtracker.model.Label category = categories.get(i);
      writeCell(0, i + 1, category.getSubtitle(), false, s);
      writeCell(1, i + 1, category.getKey(), false, s);
    }
  }

  /**
   * Fetches recurring payments with null bounds and formats them the same way as Spendings.
   */
  private void writeRecurringPayments(String defaultCurrency, String start, String end) throws WriteException {
    WritableSheet s = workbook.createSheet("RecurringPayments", workbook.getNumberOfSheets());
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

  /**
   * Telling jxl to use a temporary file while writing keeps the workbook data out of memory.
   */
  public WritableWorkbook createWorkbook(File file) throws IOException {
    WritableWorkbook w = null;
    WorkbookSettings ws = new WorkbookSettings();
    ws.setUseTemporaryFileDuringWrite(true);
    w = Workbook.createWorkbook(file, ws);
    return w;
  }

  /**
   * Header cells get bold 10-point Arial, centred; other cells keep the default format.
   */
  public void writeCell(int col, int row, String value, boolean header, WritableSheet s) throws WriteException {
    Label label = new Label(col, row, value);
    if(header) {
      WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
      WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
      cellFormat.setAlignment(Alignment.CENTRE);
      label.setCellFormat(cellFormat);
    }
    s.addCell(label);
  }

  /**
   * Converts through CurrencySettings.formatAmount only when code differs from the default
   * currency. It then trims six trailing zeros unless they directly follow the decimal point; e.g.
   * "12.5000000" becomes "12.5", while "12.000000" stays as is.
   */
  private String formatAmount(String sum, String code){
    if(!settings.getDefaultCurrencyCode().equals(code)){
      sum = settings.formatAmount(sum);
    }
    return (sum.endsWith("000000") && (sum.charAt(sum.length() - 7) != '.'))? sum.substring(0, sum.length() - 6): sum;
  }

  private String getAccountName(long id){
    return accountManager.getAccount(id).getName();
  }

  /**
   * Renames Amount to "Amount (code)" and Sum to the same label, and AccountId to Account; i
   * advances only on written names, so headers line up with the shifted data cells.
   */
  private void writeHeader(WritableSheet s, List<String> columnNames, String defaultCurrency) throws WriteException {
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
