/*
 * Robolectric tests of the ManageData screen's export, import and delete actions against the app's
 * real SQLite data. Each test first builds the same user data through the UI and the data classes,
 * then drives the screen's click handlers and answers its dialogs and picker intents. Results are
 * read from the exported Apache POI workbook, the latest toast and direct SQL queries. An export
 * is found by reading the file from the share chooser intent, and an import is fed by replying to
 * the file picker with a file Uri. The @Before step mounts storage, grants the storage permissions
 * and runs AsyncTask work on the calling thread.
 */
package com.dalnomex.spendingtracker.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.IncomeStore;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CountryInfo;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.ManageData;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageDataTest extends AppTest {
    /**
     * Set by useTheApp and then used as the Context for every database and manager lookup, so each
     * test calls useTheApp first.
     */
    private MainActivity main;

    @Before
    public void storageMountedAndPermitted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // AsyncTask work now runs inline on the calling thread instead of on a pool, so export and
        // import finish within the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A user's data: Cash activated with 100, two spendings, a salary and a recurring payment. */
    private void useTheApp() {
        main = launch().get();
        ((ViewGroup) main.findViewById(R.id.accounts)).getChildAt(0).performClick();
        typeAmount(latestDialog(), "100");
        AccountManager accounts = AccountManager.getInstance(main);
        long cash = accounts.getAccountByName("Cash").getId();
        SpendingDatabase database = SpendingDatabase.getInstance(main);
        // The two spendings are inserted straight into the database, and the balance is lowered
        // separately below by their total.
        database.insertSpending(new Transaction("2026/11/02 10:00:00", "Food", "12.5", "lunch", "work", "", "", cash), database.getWritableDatabase());
        database.insertSpending(new Transaction("2026/11/20 18:00:00", "Travel", "40", "", "", "", "", cash), database.getWritableDatabase());
        // 12.5 + 40 = 52.5 leaves Cash at 100 - 52.5 = 47.5, the balance the later assertions
        // start from; both subtractBalance overloads are called, one of them with the writable
        // database.
        accounts.subtractBalance(accounts.getAccountByName("Cash"), 52.5f, database.getWritableDatabase());
        accounts.subtractBalance(accounts.getAccountByName("Cash"), 52.5f);
        // The recurring payment is dated 2030, outside the November 2026 periods that the period
        // tests pick.
        ExpenseCache.getInstance(main).addExpense(new RecurringExpense("2030/01/01 09:00:00", "Bills", "30", "rent", "", "", "", cash, "Monthly", "2030/01/01 09:00:00"));
    }

    private ManageData openData(boolean premium) {
        Intent intent = new Intent(main, ManageData.class);
        // The boolean is sent under the "create and delete category" extra; every test passes true
        // except the period-delete test.
        intent.putExtra("create and delete category", premium);
        return Robolectric.buildActivity(ManageData.class, intent).setup().get();
    }

    private static File sharedFile(Activity screen) {
        // Export ends by starting a chooser whose EXTRA_INTENT is the share intent, and the path
        // of that intent's EXTRA_STREAM Uri is the written file.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static File exportAll(ManageData data) {
        data.ClickExportData(data.findViewById(R.id.export_custom_period));
        idle();
        return sharedFile(data);
    }

    private static File save(Workbook book, String name) throws Exception {
        // The file is written to the app cache directory so that importFile can pass it as a file
        // Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file;
    }

    /** Picks a custom period of November 2026 from the given button's date range dialog. */
    private static void pickNovember(ManageData data, int button, int fromDay, int toDay) {
        // DatePicker months are zero-based, so month 10 below is November, and the range runs from
        // fromDay to toDay of November 2026.
        data.ClickCustomPeriod(data.findViewById(button));
        AlertDialog range = latestDialog();
        ((DatePicker) range.findViewById(R.id.dpStartDate)).updateDate(2026, 10, fromDay);
        ((DatePicker) range.findViewById(R.id.dpEndDate)).updateDate(2026, 10, toDay);
        ok(range);
    }

    private static void importFile(ManageData data, File file) {
        data.ClickImportData(null);
        // ClickImportData launches a picker for result; replying RESULT_OK with the file's Uri
        // acts as the user's choice of that file.
        Intent picker = shadowOf(data).getNextStartedActivityForResult().intent;
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void confirmDelete() {
        // The delete dialog is accepted with its confirm_delete box ticked.
        AlertDialog confirm = latestDialog();
        ((CheckBox) confirm.findViewById(R.id.confirm_delete)).setChecked(true);
        ok(confirm);
    }

    private String table(String sql) {
        Cursor c = SpendingDatabase.getInstance(main).getReadableDatabase().rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by commas, each row ends with ';', and a NULL column prints
                // as "null"; e.g. rows (60, 1) and (0, NULL) give "60,1;0,null;".
                rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
        }
        c.close();
        return rows.toString();
    }

    private String allData() {
        // A snapshot of the tables the tests touch, each in a fixed order, so two snapshots are
        // equal only when the data matches; IFNULL turns a missing IsActive into 0.
        return table("SELECT Date, Category, Sum, Note, Tag1, AccountId FROM Spendings ORDER BY Date")
                + table("SELECT Date, Amount, Source, IsTransfer FROM Income ORDER BY Date")
                + table("SELECT Category, Sum, Repeat, NextDate FROM RecurringPayments")
                + table("SELECT Balance, IFNULL(IsActive, 0) FROM AccountsBalance ORDER BY AccountId");
    }

    private static String cell(Sheet sheet, int row, int col) {
        // Reads the cell as a string; POI throws for a numeric cell, so the assertions rely on the
        // export writing text cells.
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    public void anExportDeletedThenImportedRestoresEverything() throws Exception {
        // Export, then full delete, then import of the same file must leave every table as it was
        // before the export.
        useTheApp();
        String before = allData();
        ManageData data = openData(true);
        File export = exportAll(data);
        Workbook book = WorkbookFactory.create(export);
        assertEquals("Spendings Income Categories RecurringPayments", book.getSheetName(0) + " " + book.getSheetName(1)
                + " " + book.getSheetName(2) + " " + book.getSheetName(3));
        assertEquals("Date Amount (USD) Account", cell(book.getSheetAt(0), 0, 0) + " " + cell(book.getSheetAt(0), 0, 2)
                + " " + cell(book.getSheetAt(0), 0, 7));
        // Row 1 of the Spendings sheet holds the Food spending of 12.5 paid from Cash.
        assertEquals("Food 12.5 Cash", cell(book.getSheetAt(0), 1, 1) + " " + cell(book.getSheetAt(0), 1, 2)
                + " " + cell(book.getSheetAt(0), 1, 7));

        data.ClickDeleteData(data.findViewById(R.id.delete_data_custom_period));
        confirmDelete();
        assertEquals("Data deleted!", ShadowToast.getTextOfLatestToast());
        // After deleting everything, no account is active and both Spendings and Income are empty,
        // so each query gives 0,0.
        assertEquals("0,0;0,0;", table("SELECT COUNT(*), TOTAL(Balance) FROM AccountsBalance WHERE IsActive = 1")
                + table("SELECT COUNT(*), (SELECT COUNT(*) FROM Income) FROM Spendings"));

        importFile(data, export);
        assertEquals("Data imported!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, allData());
        // Cash is back to 47.5, as it was after useTheApp.
        assertEquals(47.5f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
    }

    @Test
    public void anXlsxImportWithOtherCategoriesAsksWhichToKeep() throws Exception {
        useTheApp();
        ManageData data = openData(true);
        Workbook xls = WorkbookFactory.create(exportAll(data));
        XSSFWorkbook xlsx = new XSSFWorkbook();
        // The .xls export is copied cell by cell into a new .xlsx workbook, every value as a
        // string, so the import has to read the xlsx format.
        for (int s = 0; s < xls.getNumberOfSheets(); s++) {
            Sheet to = xlsx.createSheet(xls.getSheetName(s));
            for (Row row : xls.getSheetAt(s)) {
                Row copy = to.createRow(row.getRowNum());
                for (Cell cell : row) {
                    copy.createCell(cell.getColumnIndex()).setCellValue(cell.getStringCellValue());
                }
            }
        }
        // Sheet 2 is Categories; renaming its first data row makes the file name a category the
        // device lacks, and the import then asks which categories to keep.
        xlsx.getSheetAt(2).getRow(1).getCell(0).setCellValue("Groceries");

        importFile(data, save(xlsx, "data.xlsx"));
        AlertDialog chooser = latestDialog();
        // show_import_list opens a message that lists the file's categories, with Groceries first.
        chooser.findViewById(R.id.show_import_list).performClick();
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Groceries\n"));
        latestDialog().dismiss();
        // Choosing radio_import and accepting adds Groceries to the device's categories.
        chooser.findViewById(R.id.radio_import).performClick();
        ok(chooser);
        assertEquals("Data imported!", ShadowToast.getTextOfLatestToast());
        assertTrue(CategoryManager.getInstance(main).getCategoryNames().contains("Groceries"));
        // the spendings are added again, the recurring payment that exists is not
        assertEquals("4,1;", table("SELECT COUNT(*), (SELECT COUNT(*) FROM RecurringPayments) FROM Spendings"));
        // The count of 4 is the 2 existing spendings plus the 2 imported again, and Cash drops
        // from 47.5 by another 52.5 to -5.
        assertEquals(-5f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
    }

    @Test
    public void aRowWithABadDateShowsTheErrorAndImportsNothing() throws Exception {
        useTheApp();
        ManageData data = openData(true);
        Workbook book = WorkbookFactory.create(exportAll(data));
        // An unparsable date in the first spending row makes the import report a "Read spendings"
        // error, and the database stays exactly as before, so no rows are imported from the file.
        book.getSheetAt(0).getRow(1).getCell(0).setCellValue("yesterday");
        String before = allData();

        importFile(data, save(book, "bad.xls"));
        AlertDialog error = latestDialog();
        assertEquals("Read spendings", ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(before, allData());
    }

    @Test
    public void aSheetMadeElsewhereWithNumberCellsGapsAndATransferIsImported() throws Exception {
        useTheApp();
        // The workbook is built by hand with a real Excel date cell in a custom format, a numeric
        // amount, empty tag cells, and an Income sheet holding a transfer from Card.
        XSSFWorkbook book = new XSSFWorkbook();
        Row header = book.createSheet("Spendings").createRow(0);
        String[] columns = {"Date", "Category", "Amount (USD)", "Note", "Tag1", "Tag2", "Tag3", "Account"};
        for (int i = 0; i < columns.length; i++) {
            header.createCell(i).setCellValue(columns[i]);
        }
        Row spending = book.getSheet("Spendings").createRow(1);
        CellStyle dateStyle = book.createCellStyle();
        dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm"));
        spending.createCell(0).setCellValue(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2026/11/03 08:30"));
        spending.getCell(0).setCellStyle(dateStyle);
        spending.createCell(1).setCellValue("Food");
        spending.createCell(2).setCellValue(12.5);
        spending.createCell(7).setCellValue("Cash");
        Row incomeHeader = book.createSheet("Income").createRow(0);
        String[] incomeColumns = {"Date", "Account", "Amount (USD)", "Source", "IsTransfer", "Note"};
        for (int i = 0; i < incomeColumns.length; i++) {
            incomeHeader.createCell(i).setCellValue(incomeColumns[i]);
        }
        Row transfer = book.getSheet("Income").createRow(1);
        String[] fromCard = {"2026/11/06 09:00:00", "Cash", "20", "Card", "1"};
        for (int i = 0; i < fromCard.length; i++) {
            transfer.createCell(i).setCellValue(fromCard[i]);
        }

        importFile(openData(true), save(book, "made-elsewhere.xlsx"));
        assertEquals("Data imported!", ShadowToast.getTextOfLatestToast());
        // The date cell is read back as 2026/11/03 08:30:00, the amount as 12.5 from a number
        // cell, and the absent Tag1 as an empty string.
        assertEquals("2026/11/03 08:30:00,12.5,;", table("SELECT Date, Sum, Tag1 FROM Spendings WHERE Sum = '12.5' AND Date LIKE '2026/11/03%'"));
        assertEquals("20,Card,1;", table("SELECT Amount, Source, IsTransfer FROM Income WHERE IsTransfer = 1"));
        // Cash becomes 47.5 - 12.5 + 20 = 55.
        assertEquals(55f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
    }

    @Test
    public void aPeriodIsExportedInTheChosenCurrency() throws Exception {
        useTheApp();
        SpendingDatabase database = SpendingDatabase.getInstance(main);
        // A Salary income of 30 on account 1, dated inside the picked range, checks that the
        // Income sheet is converted too.
        IncomeStore.insertIncome(new Expense(null, 1L, "2026/11/05 08:00:00", "Salary", 30f, "", false), database.getWritableDatabase());
        CountryInfo euro = new CountryInfo(Locale.GERMANY, 1);
        // At a rate of 0.8, the 12.5 USD spending exports as 12.5 × 0.8 = 10.00 EUR.
        euro.setRate("0.8");
        CurrencySettings.getInstance(main).savePreferences(euro);
        ManageData data = openData(true);
        pickNovember(data, R.id.export_custom_period, 1, 10);
        AlertDialog currency = latestDialog();
        // Item 1 of the currency list picks the euro saved above, and accepting the dialog starts
        // the export.
        currency.getListView().performItemClick(null, 1, 1);
        ok(currency);
        File export = sharedFile(data);
        // The file name carries the first day and the day after the chosen end, 20261101 to
        // 20261111.
        assertEquals("SpendingData_20261101_20261111.xls", export.getName());
        Sheet spendings = WorkbookFactory.create(export).getSheetAt(0);
        assertEquals("Amount (EUR)", cell(spendings, 0, 2));
        assertEquals("Food 10.00", cell(spendings, 1, 1) + " " + cell(spendings, 1, 2));
        // Only the Food spending of 2 November falls in the range; the Travel spending of the 20th
        // does not.
        assertEquals(null, spendings.getRow(2));

        // imported back, every sheet's amounts are read in the file's currency
        importFile(data, export);
        assertEquals("Data imported!", ShadowToast.getTextOfLatestToast());
        // Each pair is the original row followed by the imported one: 10.00 EUR / 0.8 = 12.5 is
        // stored as 12.50000000, and the salary comes back as 30.
        assertEquals("12.5;12.50000000;30;30;", table("SELECT Sum FROM Spendings WHERE Category = 'Food'")
                + table("SELECT Amount FROM Income WHERE Source = 'Salary'"));
    }

    @Test
    public void aRotationWhileTheStoragePermissionIsAskedKeepsTheScreen() {
        useTheApp();
        // With write storage denied, export asks for the permission; recreate then rebuilds the
        // activity as a rotation does, the grant goes to the new instance, and that instance must
        // not finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ManageData> controller = Robolectric.buildActivity(ManageData.class, new Intent(main, ManageData.class)).setup();
        controller.get().ClickExportData(controller.get().findViewById(R.id.export_custom_period));
        int request = shadowOf(controller.get()).getLastRequestedPermission().requestCode;

        controller.recreate();
        controller.get().onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aPeriodIsDeletedWithTheBalanceCorrected() {
        useTheApp();
        AccountManager accounts = AccountManager.getInstance(main);
        Category cash = accounts.getAccountByName("Cash");
        SpendingDatabase database = SpendingDatabase.getInstance(main);
        // The Salary of 30 raises Cash from 47.5 to 77.5.
        IncomeStore.insertIncome(new Expense(null, cash.getId(), "2026/11/05 08:00:00", "Salary", 30f, "", false), database.getWritableDatabase());
        accounts.addBalance(cash, 30f, database.getWritableDatabase());
        accounts.addBalance(cash, 30f);
        ManageData data = openData(false);
        // 1 to 10 November holds the Food spending (12.5) and the salary (30); deleting both gives
        // 77.5 + 12.5 - 30 = 60, and only the Travel spending of the 20th remains.
        pickNovember(data, R.id.delete_data_custom_period, 1, 10);
        confirmDelete();
        assertEquals("Data deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals("2026/11/20 18:00:00,Travel,40,,,1;", table("SELECT Date, Category, Sum, Note, Tag1, AccountId FROM Spendings"));
        assertEquals(60f, AccountManager.getInstance(main).getAccountByName("Cash").getAmount(), 0f);
        // Cash keeps 60 and stays active, while Card has balance 0 and a NULL IsActive.
        assertEquals("60,1;0,null;", table("SELECT Balance, IsActive FROM AccountsBalance ORDER BY AccountId"));

        // 11 to 12 November holds no rows, so the delete reports that nothing was deleted.
        pickNovember(data, R.id.delete_data_custom_period, 11, 12);
        confirmDelete();
        assertEquals("Nothing to delete!", ShadowToast.getTextOfLatestToast());
    }
}
