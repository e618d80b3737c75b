/*
 * Manages one account, chosen by the "AccountName" intent extra: it shows the account's balance, a
 * form for adding an income or a transfer from another account, and a log of entries. Tapping a
 * log entry loads it into the form read-only, and the form can then delete it or cancel the
 * selection. A dialog lets the user set the balance directly, and the difference is saved as an
 * adjustment entry. Each write runs inside one database transaction, then the same balance change
 * is repeated through the AccountManager overload without a database. The log and balance text are
 * rebuilt after every write. onCreate must set account, incomeStore and settings before any
 * handler runs.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.AppHelpers;
import com.dalnomex.spendingtracker.data.DateFormatter;
import com.dalnomex.spendingtracker.data.IncomeStore;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;
import com.dalnomex.spendingtracker.model.report.ReportPeriods;
import com.dalnomex.spendingtracker.view.adapters.LogAdapter;
import com.dalnomex.spendingtracker.view.dialog.ChangeAmountDialog;
import com.dalnomex.spendingtracker.view.dialog.DateTimePickerDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountActivity extends AppCompatActivity implements ChangeAmountDialog.AmountChangeListener, DateTimePickerDialog.DateTimeListener {
    private TextView balanceView;
    private TextView dateView;
    private LogAdapter adapter;
    private Calendar calendar;
    private MaterialSpinner sourceSpinner;
    private EditText amountEdit;
    private EditText noteEdit;
    private SpendingDatabase dbHelper;
    private RecyclerView logRecycler;
    private CurrencySettings settings;
    private AccountManager accountDao;
    private ImageView okButton, deleteButton;
    private Category account;
    private IncomeStore incomeStore;
    /**
     * Values stored as the ok button's tag: modeAdd makes it save a new entry, modeEdit makes it
     * cancel the current selection.
     */
    private final Integer modeAdd = 0;
    private final Integer modeEdit =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        Intent i = getIntent();
        String name = i.getStringExtra("AccountName");
        accountDao = AccountManager.getInstance(this);
        // A second lookup on the shared instance, used by every later read of the account's id,
        // tags, colour and amount.
        account = AccountManager.getInstance(this).getAccountByName(name);
        incomeStore = new IncomeStore(this,account);
        settings = CurrencySettings.getInstance(this);
        TextView accountText = findViewById(R.id.manageAccount);
        accountText.setText(accountText.getText().toString()+" "+name);

        okButton = findViewById(R.id.okNewIncome);
        okButton.setTag(modeAdd);
        deleteButton = findViewById(R.id.deleteIncome);
        sourceSpinner = findViewById(R.id.select_source);
        amountEdit = findViewById(R.id.incomAmount);
        dateView = findViewById(R.id.incomeDate);
        noteEdit = findViewById(R.id.income_add_note);
        logRecycler = findViewById(R.id.incomsAndTransfersLog);
        balanceView = findViewById(R.id.currentBalance);
        sourceSpinner.setItems(account.getTags());
        // The stored amount goes through toBaseCurrency before formatting, while typed amounts go
        // through fromBaseCurrency before saving, so display and storage use different forms.
        String amountStr = settings.toBaseCurrency(account.getAmount().toString());
        String balanceText = settings.formatCurrency((Float.valueOf(amountStr)));
        balanceView.setText(balanceText);
        balanceView.setTextColor(account.getColor());
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // drop a leading zero unless it starts a decimal fraction
                if (!s.toString().startsWith("0.") && s.length() > 1 )
                    if (s.toString().startsWith("0"))
                        s.delete(0,1);

            }
        });
        calendar = Calendar.getInstance();
        updateDateView();
        dbHelper =SpendingDatabase.getInstance(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logRecycler.setLayoutManager(layoutManager);
        adapter = new LogAdapter(this, R.layout.account_operation_view);
        ArrayList<Category> accounts = accountDao.getAccounts();
        // The log is built from all accounts, not just this one, so incomeStore decides which
        // entries belong here.
        adapter.setEntries(incomeStore.getIncomesForAccounts(accounts));
        logRecycler.setAdapter(adapter);

    }
    /**
     * The pattern comes from the locale chosen in the currency settings, but new
     * SimpleDateFormat(pattern) formats with the device default locale, so month names follow the
     * device while field order follows the settings.
     */
    private void updateDateView() {
        CurrencySettings settings = CurrencySettings.getInstance(this);
        Date date = calendar.getTime();
        int dateFormat = DateFormat.MEDIUM;
        int timeFormat = DateFormat.SHORT;
        Locale locale = new Locale(settings.getDefaultLanguage(),settings.getDefaultCountry());
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
        String pattern = format.toPattern();
        format = new SimpleDateFormat(pattern);
        String dateAndTime = format.format(date);
        dateView.setText(dateAndTime);
    }

    /**
     * Sends the current calendar time to the picker in yyyy/MM/dd HH:mm:ss form, and the chosen
     * date comes back through onNewSpendingDateSet.
     */
    public void ClickEditDate(View view) {
        Bundle b = new Bundle();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String datetime = format.format(calendar.getTime());
        b.putBoolean("newSpending",true);
        b.putString("dateAndTime",datetime);
        b.putBoolean("minTime",true);
        DateTimePickerDialog dateDialog = new DateTimePickerDialog();
        dateDialog.setArguments(b);
        dateDialog.setListener(this);
        dateDialog.show(getSupportFragmentManager(), "IncomeDate");

    }
    @Override
    public void onSpendingDateUpdated(long id, String dateAndTime) {
    }

    @Override
    public void onNewSpendingDateSet(Date date) {
        calendar.setTime(date);
        updateDateView();
    }
    @Override
    public void onDateTimeDismissed(int type) {
    }

    public void ClickShowCursor(View view) {
        amountEdit.setCursorVisible(true);
    }

    /**
     * The view argument is ignored; the keyboard is hidden for whichever view has focus, and a
     * focused EditText's text is printed to standard output.
     */
    public void HideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // only hide the keyboard when some view has focus
        View inputView = getCurrentFocus();
        if (inputView != null) {
            IBinder binder = inputView.getWindowToken();
            inputManager.hideSoftInputFromWindow(binder, 0);
        }

        if (inputView instanceof  EditText) {
            EditText text = (EditText) inputView;
            String input = text.getText().toString();
            System.out.println(" Edit text: "+input);
        }

    }

    /**
     * In edit mode the button only cancels. Otherwise it builds an entry from the form. If the
     * chosen source is the name of another account, the entry is a transfer and that account loses
     * the same amount. For example, 20 from "Cash" adds 20 here and subtracts 20 from Cash. A zero
     * amount, including unparsable text, shows a toast and saves nothing.
     */
    public void ClickSaveNewIncome(View view) {
        if (view.getTag() == modeEdit) {
            cancelEditing();
        }
        else {
            int selectedIndex = sourceSpinner.getSelectedIndex();
            List<String> spinnerList = sourceSpinner.getItems();
            String incomeType = spinnerList.get(selectedIndex);
            String stringAmount = amountEdit.getText().toString();
            Float amount;
            try {
                amount = Float.valueOf(settings.fromBaseCurrency(stringAmount));
            } catch (NumberFormatException e) {
                amount = 0f; // an empty or incomplete amount is refused below
            }
            String date = DateFormatter.formatDate(calendar.getTime());
            String note = noteEdit.getText().toString();
            boolean isTransfer = false;
            if (accountDao.getAccountByName(incomeType) != null)
                isTransfer = true;
                if (amount == 0f) {
                    Toast.makeText(this,R.string.invalid_value, Toast.LENGTH_SHORT).show();
                }
                else {
                    Long accountID = account.getId();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    boolean commit;
                    try {
                        // The entry insert and both balance changes share one transaction, so any
                        // exception rolls all of them back and leaves commit false.
                        incomeStore.insertIncome(new Expense(null, accountID, date, incomeType, amount, note, isTransfer), db);
                        accountDao.addBalance(account, amount, db);
                        if (isTransfer) {
                            Category fromAccount = accountDao.getAccountByName(incomeType);
                            accountDao.subtractBalance(fromAccount, amount, db);
                        }
                        db.setTransactionSuccessful();
                        commit = true;
                    } catch (Exception e) {
                        commit = false;
                    } finally {
                        db.endTransaction();
                    }
                    // The overloads without a database are reached only after a commit, so a
                    // failed save changes no balance here.
                    if (commit) {
                        accountDao.addBalance(account, amount);
                        if (isTransfer) {
                            Category fromAccount = accountDao.getAccountByName(incomeType);
                            accountDao.subtractBalance(fromAccount, amount);
                        }
                    } else
                        AppHelpers.showError("New income was NOT saved!", AccountActivity.this);

                    // Runs on both success and failure, so the form and list always return to add
                    // mode with fresh data.
                    adapter.setEntries(incomeStore.getIncomesForAccounts(accountDao.getAccounts()));
                    balanceView.setText(ReportPeriods.formatAmount(account.getAmount(), settings));
                    resetForm();
                }
            }
    }

    public void ClickBackKey(View view) {
        finish();
    }

    /**
     * A tap on the already selected row clears the selection; a tap on another row selects it and
     * fills the form from its entry. The view is the tapped child, so its parent is the row whose
     * adapter position is looked up.
     */
    public void ClickAccountOperation(View view) {
        LinearLayout selectedOperation = (LinearLayout) view.getParent();
        int selectedPosition = logRecycler.getChildAdapterPosition(selectedOperation);
        if (adapter.getSelectedPosition() == selectedPosition) {
            enableInputs();
            resetForm();
            adapter.clearSelection();
        }
        else {
            adapter.setSelectedPosition(selectedPosition);
            selectedOperation.setBackgroundResource(R.color.colorAccentLight);
            final Expense income = adapter.getEntry(selectedPosition);
            String selectionTitle = income.getSource();
            ArrayList<String> availableTags = account.getTags();
            boolean matchingEntry = false;
            int i = 0;
            // Linear search leaves i at the tag's index when found; if nothing matches, i ends
            // equal to the tag count and is not used.
            while (i < availableTags.size() && !matchingEntry) {
                if (availableTags.get(i).equals(selectionTitle))
                    matchingEntry = true;
                else
                    i++;
            }
            if (matchingEntry) {
                // A list of one or fewer items, left by an earlier initial-balance selection, is
                // replaced with the account's tags so index i points at the right tag.
                if (sourceSpinner.getItems().size() <= 1)
                    sourceSpinner.setItems(availableTags);
                sourceSpinner.setSelectedIndex(i);
            }
            else if (selectionTitle.equals(getResources().getString(R.string.initial_balance))){
                // An initial-balance entry has no matching tag, so the spinner is narrowed to that
                // single label for display.
                List<String> initialBalance = Arrays.asList(getResources().getString(R.string.initial_balance));
                sourceSpinner.setItems(initialBalance);
            }

            String dbAmount = income.getAmount().toString();
            String userInputAmount = settings.formatAmount(dbAmount);
            amountEdit.setText(userInputAmount);
            String datetime = income.getDate();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(date);
            updateDateView();
            String note = income.getNote();
            noteEdit.setText(note);
            disableInputs();
            // Initial-balance entries can be viewed but never get a delete button.
            if (!selectionTitle.equals(getResources().getString(R.string.initial_balance)))
                deleteButton.setVisibility(View.VISIBLE);
            okButton.setImageResource(R.drawable.ic_clear_black_24dp);
            okButton.setTag(modeEdit);

        }


    }

    /**
     * The confirmation text is read from the form fields, which ClickAccountOperation filled from
     * the selected entry. On Ok, the entry is deleted and its amount is removed from this account.
     * A transfer's amount goes back to its source account, undoing what ClickSaveNewIncome did.
     */
    public void ClickDeleteIncome(View view) {
        final Expense exp = adapter.getSelectedEntry();
        String dateTime = dateView.getText().toString();
        String title = exp.getSource();
        String stringAmount = amountEdit.getText().toString();
        String amount = settings.formatCurrency(Float.valueOf(stringAmount));
        String incomeType;
        if (exp.isTransfer())
            incomeType = "transfer";
        else
            incomeType = "income";
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Date: " + dateTime + "\n" +
                "Value: " + amount + "\n" +
                "Source: " + title)
                .setTitle("Delete "+ account.getName()+" "+incomeType +":");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // commit starts true and only an exception clears it, so the in-memory balance
                // changes follow only a committed transaction.
                boolean commit = true;
                try {
                    incomeStore.deleteIncome(exp ,db);
                    accountDao.subtractBalance(account, exp.getAmount(), db);
                    if (exp.isTransfer()) {
                        Category associatedAccount = accountDao.getAccountByName(exp.getSource());
                        accountDao.addBalance(associatedAccount, exp.getAmount(), db);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    commit = false;
                }finally {
                    db.endTransaction();
                }
                if (commit) {
                    accountDao.subtractBalance(account, exp.getAmount());
                    if (exp.isTransfer()) {
                        Category associatedAccount = accountDao.getAccountByName(exp.getSource());
                        accountDao.addBalance(associatedAccount, exp.getAmount());
                    }
                } else
                    AppHelpers.showError("Income was NOT deleted!", AccountActivity.this);
                enableInputs();
                resetForm();
                ArrayList<Category> accounts = accountDao.getAccounts();
                adapter.setEntries(incomeStore.getIncomesForAccounts(accounts));
                balanceView.setText(ReportPeriods.formatAmount(account.getAmount(), settings));
            }
        });
        // Cancel drops the selection and returns the form to add mode without touching the data.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                adapter.clearSelection();
                enableInputs();
                resetForm();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void enableInputs() {
        sourceSpinner.setEnabled(true);
        // Restores the tag list, undoing the one-item list set for an initial-balance entry.
        sourceSpinner.setItems(account.getTags());
        amountEdit.setEnabled(true);
        dateView.setClickable(true);
        noteEdit.setEnabled(true);
    }
    private void disableInputs() {
        sourceSpinner.setEnabled(false);
        amountEdit.setEnabled(false);
        dateView.setClickable(false);
        noteEdit.setEnabled(false);
    }

    /**
     * Returns to add mode: a check icon, hidden delete button, first source, amount "0", empty
     * note, and the date reset to now.
     */
    private void resetForm() {
        okButton.setImageResource(R.drawable.ic_done_black_24dp);
        okButton.setTag(modeAdd);
        deleteButton.setVisibility(View.GONE);
        sourceSpinner.setSelectedIndex(0);
        amountEdit.setText("0");
        noteEdit.setText("");
        calendar = Calendar.getInstance();
        updateDateView();
        HideKeyboard(amountEdit);
    }
    private void cancelEditing() {
        enableInputs();
        resetForm();
        adapter.clearSelection();
    }

    /**
     * The current balance is parsed back from the displayed text, not read from the account. The
     * dialog's result comes back through onAmountEntered.
     */
    public void ClickAdjustBalance(View view) {
        String balanceStr = balanceView.getText().toString();
        BigDecimal balance = settings.parseAmount(balanceStr);
        ChangeAmountDialog dialog = new ChangeAmountDialog();
        dialog.setAmountListener(this);
        CurrencySettings settings = CurrencySettings.getInstance(this);
        Bundle args = new Bundle();
        args.putInt(dialog.KEY_TYPE, dialog.TYPE_ADJUST_BALANCE);
        args.putString(dialog.KEY_ACCOUNT_NAME, account.getName());
        args.putString("amount", balance.toString());
        args.putString("symbol", settings.getCurrencySymbol());
        args.putInt("symbol_position", settings.getSymbolPosition());
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "AdjustBalance");
    }

    /**
     * The adjustment is the new balance minus the displayed one, saved as an "other income" entry
     * with the adjust message. For example, a balance of 100 set to 150 stores +50, and set to 80
     * stores −20. A failed transaction leaves newSuccess false and shows an error instead of the
     * toast.
     */
    @Override
    public void onAmountEntered(String amountStr) {
        String balanceStr = balanceView.getText().toString();
        String accountBalance = settings.parseAmount(balanceStr).toString();
        accountBalance = settings.fromBaseCurrency(accountBalance);
            CurrencySettings settings = CurrencySettings.getInstance(this);
            String newBalanceStr = settings.fromBaseCurrency(amountStr);
            Float newBalance = Float.valueOf(newBalanceStr);
            Float balance = Float.valueOf(accountBalance);
            Float balanceAdjustment = newBalance - balance;
            Calendar date_calendar = Calendar.getInstance();
            String dateTime = DateFormatter.formatDate(date_calendar.getTime());
            boolean newSuccess = false;
            SQLiteDatabase db = SpendingDatabase.getInstance(this).getWritableDatabase();
            db.beginTransaction();
            try {
                IncomeStore incomeStore = new IncomeStore(AccountActivity.this, account);
                Expense adjustment = new Expense(null, account.getId(), dateTime, getResources().getString(R.string.other_income), balanceAdjustment, getResources().getString(R.string.adjust_balance_msg), false);
                incomeStore.insertIncome(adjustment, db);
                accountDao.addBalance(account, balanceAdjustment, db);
                db.setTransactionSuccessful();
                newSuccess = true;
            } catch (Exception e) {

            } finally {
                db.endTransaction();
            }
            // As with saving, the balance change without a database runs only after the
            // transaction committed.
            if (newSuccess) {
                accountDao.addBalance(account, balanceAdjustment);
                Toast.makeText(this, "Current balance adjusted to " + settings.formatCurrency(Float.valueOf(amountStr)), Toast.LENGTH_LONG).show();

            } else {
                AppHelpers.showError("Failed to adjust balance!", AccountActivity.this);
            }
            // Rebuilds the list and the balance text even on failure, so the screen shows what was
            // actually stored.
            adapter.setEntries(incomeStore.getIncomesForAccounts(accountDao.getAccounts()));
            balanceView.setText(ReportPeriods.formatAmount(account.getAmount(), settings));

    }

    @Override
    public void onPickerDismissed() {

    }
}
