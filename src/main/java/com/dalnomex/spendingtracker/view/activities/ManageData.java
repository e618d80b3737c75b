/*
 * Runs the screen for exporting, importing and deleting spending data. Export and delete work
 * either on all data or on a start/end range picked in a date dialog. That range is held in
 * startDate/endDate, and a direct button tap clears it. Export passes a write-permission check and
 * an optional currency choice, then ExportTask writes the file off the UI thread and offers it to
 * a share chooser. Import passes a feature gate, a read-permission check and a file picker, then
 * ImportTask parses the workbook into the shared importer field; a category-conflict dialog can
 * trigger the save later. Range deletion reverses the removed rows' effect on the cash and card
 * balances inside one database transaction.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.IncomeStore;
import com.dalnomex.spendingtracker.data.SpreadsheetExporter;
import com.dalnomex.spendingtracker.data.SpreadsheetImporter;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;
import com.dalnomex.spendingtracker.model.Label;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.view.dialog.ImportCategoriesDialog;
import com.dalnomex.spendingtracker.view.dialog.CustomDatePickerDialog;
import com.dalnomex.spendingtracker.view.dialog.DeleteDataDialog;
import com.dalnomex.spendingtracker.view.dialog.CategoryListDialog;
import com.dalnomex.spendingtracker.view.dialog.ImportErrorDialog;
import com.dalnomex.spendingtracker.view.dialog.PremiumDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ManageData extends AppCompatActivity implements SpreadsheetImporter.ConflictListener, SpreadsheetImporter.ErrorListener,
        ImportCategoriesDialog.ImportSelectionListener, CustomDatePickerDialog.DateRangeListener, DeleteDataDialog.DeleteListener {

    /**
     * Request codes let onRequestPermissionsResult and onActivityResult tell which request a
     * callback answers, so they must differ from each other.
     */
    private final int writePermissionRequestCode = 1789;
    private final int readPermissionRequestCode = 1678;
    private final int openFileRequestCode = 1551;

    /**
     * Currency picked for export. ExportTask writes nothing when it is handed an empty string,
     * which is also what Cancel leaves here.
     */
    private String selectedCurrency = "";
    /**
     * Read once from the launching intent in onCreate. When true, import is allowed without
     * showing the premium dialog.
     */
    private boolean createAndDeleteCategory;
    /**
     * Optional date range shared by export and delete. onRangeSelected sets it and a direct button
     * tap resets both to null. For delete, null means all data.
     */
    private String startDate, endDate;
    /**
     * Kept so onDestroy can cancel an import that is still running.
     */
    public ImportTask importTask;
    /**
     * Created by ImportTask on its background thread, then reused by onPostExecute,
     * onImportSelected and ClickShowList. It is null until an import has begun.
     */
    private SpreadsheetImporter importer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // StrictMode's VM policy is process-wide, so leak detection for activities, closeables,
        // registrations and SQLite objects covers more than this screen.
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                .detectActivityLeaks()
                .detectLeakedClosableObjects()
                .detectLeakedRegistrationObjects()
                .detectLeakedSqlLiteObjects()
                .build());

        setContentView(R.layout.activity_manage_data);

        // Defaults to false when the launching intent lacks the extra.
        createAndDeleteCategory = getIntent().getBooleanExtra("create and delete category", false);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling with interrupt stops the background import from outliving the activity. The
        // task's onCancelled then dismisses its progress dialog in place of onPostExecute.
        if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING){
            importTask.cancel(true);
            importTask = null;
        }

    }

    /**
     * Shared by the export and delete range buttons. The action string tells onRangeSelected which
     * flow to resume; a view with neither id leaves the action unset.
     */
    public void ClickCustomPeriod (View v) {
        CustomDatePickerDialog customDate = new CustomDatePickerDialog();
        Bundle args = new Bundle();
        if (v.getId() == R.id.export_custom_period) {
            args.putString("action", "Export");
        }
        else if (v.getId() == R.id.delete_data_custom_period) {
            args.putString("action", "Delete");
        }
        customDate.setArguments(args);
        customDate.setListener(this);
        customDate.show(getSupportFragmentManager(), "CustomDatePicker");
    }

    @Override
    public void onRangeSelected(String action, String start, String end) {
        // The range is stored first, then the flow is re-entered with a null view. That null view
        // is how ClickExportData and ClickDeleteData know to keep the range rather than clear it.
        this.startDate = start;
        this.endDate = end;
        if (action.equals("Export")) {
            ClickExportData(null);
        }
        else if (action.equals("Delete")) {
            ClickDeleteData(null);
        }
    }

    public void ClickExportData(View v) {

        if (v != null) {
            startDate = null;
            endDate = null;
        }

        // The new intent's action records the pending flow. onRequestPermissionsResult only
        // receives a request code, so it checks this action is still Export before continuing.
        setIntent(new Intent("Export"));
        requestWritePermission("Export");

    }

    public void ClickDeleteData(View v) {

        if (v != null) {
            startDate = null;
            endDate = null;
        }

        // The dialog gets the range, possibly null, as arguments and reports the confirmed range
        // back through onDeleteConfirmed.
        DeleteDataDialog deleteDialog = new DeleteDataDialog();
        deleteDialog.setListener(this);

        Bundle args = new Bundle();
        args.putString("start", startDate);
        args.putString("end", endDate);

        deleteDialog.setArguments(args);
        deleteDialog.show(getSupportFragmentManager(), "Delete Data");


    }

    public void ClickImportData(View v) {
        // Import is open when the launching intent set the flag or the device's ANDROID_ID equals
        // the fixed string. Otherwise the premium dialog is shown instead.
        if (createAndDeleteCategory || Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID).equals("YOUR_ANDROID_ID")){
            setIntent(new Intent("Import"));
            requestReadPermission();
        } else {
            PremiumDialog premiumDialog = new PremiumDialog();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The two branches differ only in the tag passed to show, chosen by whether the
            // default country is IN.
            if(CurrencySettings.getInstance(this).getDefaultCountry().equals("IN")) {
                premiumDialog.show(fragmentManager, "Premium Version Only For Import");
            } else {
                premiumDialog.show(fragmentManager, "Premium Version For Import");
            }
        }
    }

    public void ClickBackKey(View v) {
        finish();
    }

    private void exportWithCurrencyChoice() {

        //ask for currency of exported file if different secondary currency is active
        CurrencySettings currencies = CurrencySettings.getInstance(this);
        final String defaultCurrency = currencies.getDefaultCurrencyCode();
        final String alternativeCurrency = currencies.getCurrencyCode();

        // When the default and active currency codes differ, the user picks one, with the default
        // preselected at position 0. Otherwise the default is used at once. Both paths start
        // ExportTask with the currency and the current range.
        if(!TextUtils.equals(defaultCurrency, alternativeCurrency)) {
            AlertDialog.Builder builderCurrencyChoice = new AlertDialog.Builder(this);
            builderCurrencyChoice.setTitle(R.string.sel_export_currency);
            builderCurrencyChoice.setSingleChoiceItems(new CharSequence[]{defaultCurrency, alternativeCurrency}, 0, null);

            builderCurrencyChoice.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Position 0 is checked from the start, so this lookup returns one of the two
                    // codes even if the user taps nothing before Ok.
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    selectedCurrency = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(selectedPosition);

                    ExportTask exportTask = new ExportTask();
                    exportTask.execute(selectedCurrency, startDate, endDate);
                }
            });

            builderCurrencyChoice.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only resets the choice; no export task is started.
                    selectedCurrency = "";
                }
            });

            AlertDialog dialogCurrencyChoice = builderCurrencyChoice.create();
            dialogCurrencyChoice.show();
        } else {
            selectedCurrency = defaultCurrency;

            ExportTask exportTask = new ExportTask();
            exportTask.execute(selectedCurrency, startDate, endDate);
        }
    }

    /**
     * Offers the exported file to any app that accepts an Excel stream. If no chooser can start, a
     * toast shows the file's local path instead.
     */
    public void shareExportedFile(Uri lastExport) {
        Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
        intentShare.setType("application/vnd.ms-excel");
        intentShare.putExtra(android.content.Intent.EXTRA_TITLE, this.getResources().getText(R.string.export_data));
        intentShare.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getResources().getText(R.string.spending_data));
        intentShare.putExtra(android.content.Intent.EXTRA_STREAM, lastExport);
        try {
            startActivity(Intent.createChooser(intentShare,
                    this.getResources().getText(R.string.export_file)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, this.getResources().getText(R.string.export_saved_on_device) + lastExport.getPath(), Toast.LENGTH_LONG).show();
        }

    }

    private void openFilePicker() {
        // The broad type is narrowed by the EXTRA_MIME_TYPES list to xlsx and xls documents.
        String[] mimetypes = {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-excel"};
        Intent fileChooser = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooser.addCategory(Intent.CATEGORY_OPENABLE);
        fileChooser.setType("*/*");
        fileChooser.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

        try {
            startActivityForResult(fileChooser, openFileRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open_excel, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only a successful pick from this activity's picker starts an import. A cancelled pick or
        // a missing result intent does nothing.
        if (requestCode == openFileRequestCode && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                Log.i("SpendingTracker", "Uri: " + uri.toString());
                Log.i("SpendingTracker", "Uri path: " + uri.getPath());
                // A new task is built for each file, because an AsyncTask instance can execute
                // only once.
                importTask = new ImportTask();
                importTask.execute(uri);
            }
        }
    }

    private void requestWritePermission(String action) {
        // Export continues here only when the permission is already held. Otherwise it resumes in
        // onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *async*
                Toast.makeText(this, R.string.req_write_permission,Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    writePermissionRequestCode);
        } else {
            exportWithCurrencyChoice();
        }
    }

    public void requestReadPermission() {
        // Same pattern as the write check: with the permission already held the picker opens now,
        // otherwise onRequestPermissionsResult opens it after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *async*
                Toast.makeText(this, R.string.req_read_permission,Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    readPermissionRequestCode);
        } else {
            openFilePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array means the request was dismissed, so nothing continues. A
        // denial is also dropped without any message.
        switch (requestCode) {
            case writePermissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ("Export".equals(getIntent().getAction())) {
                        exportWithCurrencyChoice();
                    }
                }
                return;
            }
            case readPermissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker();
                }
                return;
            }
        }
    }

    @Override
    public void onConflict(ArrayList<String> deviceCategories, ArrayList<String> importCategories) {

        ImportCategoriesDialog categoryChooser = new ImportCategoriesDialog();
        categoryChooser.setListener(this);

        Bundle args = new Bundle();
        args.putStringArrayList("DeviceCatNames", deviceCategories);
        args.putStringArrayList("ImportCatNames", importCategories);

        categoryChooser.setArguments(args);
        categoryChooser.show(getSupportFragmentManager(), "CategoryChooser");

    }

    public void onRadioButtonClicked(View view) {
    }

    @Override
    public void onImportSelected(int id) {
        // The radio id decides which category set wins: radio_device clears the changed flag to
        // keep device categories, radio_import sets it to take the file's. Any other id returns
        // without saving.
        switch(id) {
            case R.id.radio_device:
                importer.setCategoriesChanged(false);
                break;

            case R.id.radio_import:
                importer.setCategoriesChanged(true);
                break;

            default:
                return;
        }

        // The importer still holds the data parsed by ImportTask, so the save can happen here,
        // after the background task has finished.
        if (importer.saveAll()) {
            Toast.makeText(this, R.string.successful_import, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.insuccessful_import, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Lists category subtitles from either the device or the last parsed import file. A view with
     * neither id shows an empty list under an empty title.
     */
    public void ClickShowList(View v) {

        ArrayList<Label> catList = new ArrayList<>();
        String title="";

        if (v.getId() == R.id.show_device_list) {
            catList = CategoryManager.getInstance(this).getCategories();
            title = getResources().getString(R.string.device_categories);
        }
        else if (v.getId() == R.id.show_import_list) {
            catList = importer.getCategories();
            title = getResources().getString(R.string.import_categories);
        }

        ArrayList<String> catNames = new ArrayList<>();
        for (Label cat : catList) {
            catNames.add(cat.getSubtitle());
        }

        CategoryListDialog catListDialog = new CategoryListDialog();

        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putStringArrayList("CatList", catNames);

        catListDialog.setArguments(args);
        catListDialog.show(getSupportFragmentManager(), "ShowList");

    }

    @Override
    public void onError(String title, String message) {

        ImportErrorDialog errorDialog = new ImportErrorDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("error", message);

        errorDialog.setArguments(args);
        errorDialog.show(getSupportFragmentManager(), "Validation Error");
    }

    @Override
    public void onDeleteConfirmed(String start, String end) {
        int deletedRows = 0;
        SpendingDatabase database = SpendingDatabase.getInstance(this);
        SQLiteDatabase db = database.getWritableDatabase();
        AccountManager accountManager = AccountManager.getInstance(this);
        ExpenseCache expenseCache = ExpenseCache.getInstance(this);

        if (start != null && end != null) {

            Category cash = accountManager.getAccountByName(getResources().getString(R.string.cash));
            Category card = accountManager.getAccountByName(getResources().getString(R.string.card));
            Float balCashDel = 0f;
            Float balCardDel = 0f;

            //determine balance of deleted transactions
            ArrayList<Transaction> transactionsToDel = database.getSpendings(start, end);
            for (Transaction t : transactionsToDel) {
                // Transactions on accounts other than cash and card add nothing to either total.
                Category account = accountManager.getAccount(t.getAccountId());

                if (account.getName().equals(getResources().getString(R.string.cash))) {
                    balCashDel = balCashDel + Float.valueOf(t.getSum());

                } else if (account.getName().equals(getResources().getString(R.string.card))) {
                    balCardDel = balCardDel + Float.valueOf(t.getSum());

                }
            }

            //determine old balance of cash and card accounts
            IncomeStore cashStore = new IncomeStore(this, cash);
            IncomeStore cardStore = new IncomeStore(this, card);

            ArrayList<Expense> cashIncomes = cashStore.queryIncomes(start,end);
            ArrayList<Expense> cardIncomes = cardStore.queryIncomes(start,end);

            //reverse values and recalculate balance
            for (Expense e : cashIncomes) {

                // Initial-balance entries are left out when reversing incomes.
                if (!getResources().getString(R.string.initial_balance).equals(e.getSource()))
                    balCashDel = balCashDel - e.getAmount();

                //check if value of expense in card or cash
                if (e.isTransfer() && e.getSource().equals(card.getName()))
                    balCardDel = balCardDel + e.getAmount();

            }
            for (Expense e : cardIncomes ) {

                if (!getResources().getString(R.string.initial_balance).equals(e.getSource()))
                    balCardDel = balCardDel - e.getAmount();

                //check if value of expense in card or cash
                if (e.isTransfer() && e.getSource().equals(cash.getName()))
                    balCashDel = balCashDel + e.getAmount();

            }

            // Row deletion and both balance adjustments share one transaction, so they commit
            // together once setTransactionSuccessful has been called.
            db.beginTransaction();
            deletedRows += database.deleteSpendingsBetween(start, end, db);
            deletedRows += database.deleteIncomeBetween(start, end, db);

            accountManager.addBalance(cash, balCashDel, db);
            accountManager.addBalance(card, balCardDel, db);

            db.setTransactionSuccessful();
            db.endTransaction();

            //set accounts
            accountManager.addBalance(cash, balCashDel);
            accountManager.addBalance(card, balCardDel);

        }
        else {
            // Without a range, every spending and income is deleted, deactivateAll is called, and
            // tags and the expense cache are cleared. Each count adds into deletedRows.
            db.beginTransaction();
            deletedRows += database.deleteSpendingsBetween(null, null, db);
            deletedRows += database.deleteIncomeBetween(null, null, db);

            accountManager.deactivateAll();
            deletedRows += database.deleteAllTags();
            deletedRows += expenseCache.deleteAll();

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // The toast only reports whether any of the summed counts was non-zero.
        if (deletedRows != 0)
            Toast.makeText(this, R.string.spendings_deleted, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, R.string.nothing_to_delete, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the chosen file off the UI thread into the importer, then saves on the UI thread in
     * onPostExecute. A false result skips that save.
     */
    private class ImportTask extends AsyncTask<Uri, Void, Boolean> {

        ProgressDialog progressDialog;
        /**
         * Set in the background when parsing throws or importWorkbook rejects the file, then shown
         * as a toast. It stays null when readCategories merely returns false.
         */
        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("SpendingTracker", "Start progress dialog show!");
            // Indeterminate progress dialog. Both onCancelled variants and onPostExecute dismiss
            // it.
            progressDialog = ProgressDialog.show(ManageData.this, getResources().getText(R.string.progress_title),
                    getResources().getText(R.string.progress_import_msg), true);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {

            boolean result = false;

            Log.i("SpendingTracker", "Start do in backgoud!");
            Uri uri = params[0];
            InputStream stream = null;
            Workbook workbook = null;
            // The outer finally closes the workbook and then the stream whether or not parsing
            // threw. A failure while closing is only printed.
            try {
                try {
                    stream = getContentResolver().openInputStream(uri);
                    workbook = WorkbookFactory.create(stream);
                    // The importer is rebuilt for each file with categoriesChanged reset to false,
                    // so an earlier import's category choice does not carry over.
                    importer = new SpreadsheetImporter(ManageData.this);
                    importer.setConflictListener(ManageData.this);
                    importer.setErrorListener(ManageData.this);
                    importer.setCategoriesChanged(false);
                    Log.i("SpendingTracker", "Read Spendings Sheet");
                    // Categories are read only after the spendings sheet is accepted, and the
                    // category result becomes the task's result.
                    if (importer.importWorkbook(workbook)) {
                        Log.i("SpendingTracker", "Read Categories Sheet");
                        result = importer.readCategories(workbook);
                    }
                    else {
                        errorMessage = "Import file is corrupted";
                    }

                } catch (Exception e) {
                    // Any exception, such as an unreadable or non-spreadsheet file, lands here
                    // with result still false.
                    Log.e("SpendingTracker", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }

            } finally {
                try {
                    if (workbook != null)
                        workbook.close();
                    if (stream != null)
                        stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // The error toast and the save are separate checks; every path that sets errorMessage
            // leaves result false.
            if (errorMessage != null) {
                Toast.makeText(ManageData.this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
            }

            // Only a true result from readCategories saves here. A failed save shows the
            // unsuccessful-import toast.
            if (result) {
                if (importer.saveAll()) {
                    Toast.makeText(ManageData.this, R.string.successful_import, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ManageData.this, R.string.insuccessful_import, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Writes the export file off the UI thread and passes its file Uri to shareExportedFile. Its
     * params are currency, start and end in that order, with null dates handed through to the
     * exporter.
     */
    private class ExportTask extends AsyncTask<String, Void, Uri> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ManageData.this, getResources().getText(R.string.progress_title),
                    getResources().getText(R.string.progress_export_msg), true);
        }

        @Override
        protected Uri doInBackground(String... params) {

            Uri fileUri = null;
            String currency = params[0];
            String start = params[1];
            String end = params[2];

            // An empty currency skips the export and returns a null Uri, so nothing is shared.
            if (!currency.isEmpty()) {
                SpreadsheetExporter sp = new SpreadsheetExporter(ManageData.this);
                File saved = sp.export(currency, start, end);
                // A null file from the exporter is only logged; the task then returns null.
                if (saved == null) {
                    Log.e("SpendingTracker", "Not possible to save file!");
                }
                else {
                    try {
                        fileUri = Uri.fromFile(saved);
                    } catch (Exception e) {
                        Log.e("SpendingTracker", e.getMessage());
                        e.printStackTrace();
                    }
                }

            }

            return fileUri;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled(Uri uri) {
            super.onCancelled(uri);
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Uri fileUri) {
            super.onPostExecute(fileUri);
            progressDialog.dismiss();
            // When no Uri was produced, the dialog closes and the user sees nothing further.
            if (fileUri != null)
                shareExportedFile(fileUri);
        }

    }
}
