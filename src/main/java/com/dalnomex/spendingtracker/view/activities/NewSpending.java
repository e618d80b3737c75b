/*
 * Lets the user record a spending for the category named in the launching intent and edit that
 * category's earlier spendings. The amount field is filled by typing or by tapping nine preset
 * buttons. Button amounts are stored per currency and per category. Tags, a note and a date can be
 * attached, and then ClickSave writes the spending and lowers the chosen account's balance in one
 * SQLite transaction. Each edit or delete of a listed spending goes through a dialog or
 * confirmation whose callback writes the database, then reloads the category cursor into the
 * SpendingAdapter. The adapter's selected position carries a row from EditValue to
 * onAmountEntered, and the calendar field carries the chosen date to ClickSave.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.AppHelpers;
import com.dalnomex.spendingtracker.data.ButtonAmountManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.view.adapters.SpendingAdapter;
import com.dalnomex.spendingtracker.view.adapters.TagAdapter;
import com.dalnomex.spendingtracker.view.dialog.AddNoteDialog;
import com.dalnomex.spendingtracker.view.dialog.AddTagDialog;
import com.dalnomex.spendingtracker.view.dialog.ButtonAmountDialog;
import com.dalnomex.spendingtracker.view.dialog.ChangeAmountDialog;
import com.dalnomex.spendingtracker.view.dialog.DateTimePickerDialog;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewSpending extends AppCompatActivity
                         implements SpendingAdapter.TagEditListener,
                                    AddNoteDialog.NoteListener,
                                    AddTagDialog.TagListener,
                                    ButtonAmountDialog.AmountListener,
                                    ChangeAmountDialog.AmountChangeListener,
                                    DateTimePickerDialog.DateTimeListener{
    private EditText sumInput;
    private RecyclerView lastSpendingsView;

    private String categoryName;

    /**
     * The index into this array is the button's offset: setupAmountButtons stores it as the button
     * tag, and ClickSum, the amount dialog and onAmountChosen use that same 0 to 8 index to read
     * or write the button's amount.
     */
    private int[] buttonIds = {R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private TagAdapter tagAdapter;
    private ButtonAmountManager buttonAmountManager;
    private CurrencySettings currencySettings;
    /**
     * Holds the date and time of the spending being entered. It starts as now, is changed only by
     * onNewSpendingDateSet, and is read by ClickSave and EditDate.
     */
    private Calendar calendar;
    private RecyclerView tagsLayout;

    /**
     * Replaced with a fresh category query after every change that affects the list, and then
     * handed to the adapter again.
     */
    private Cursor cursor;
    private SpendingDatabase spendingDatabase;
    private TextView dateView;
    /**
     * Stays null until onNoteAdded runs, so it may be saved and passed to the note dialog as null.
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_spending);

        Intent intent = getIntent();
        categoryName = intent.getStringExtra("com.dalnomex.spendingtracker.CATEGORY_NAME");
        TextView categoryView = (TextView) findViewById(R.id.current_category);
        categoryView.setText(categoryName);

        currencySettings = CurrencySettings.getInstance(this);
        buttonAmountManager = ButtonAmountManager.getInstance(this);

        calendar = Calendar.getInstance();

        // The date pattern comes from the medium style of the locale built from the settings'
        // language and country. The formatter below is created from that pattern alone.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
                new Locale(currencySettings.getDefaultLanguage(), currencySettings.getDefaultCountry()));

        String pattern = df.toPattern();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String date = formatter.format(calendar.getTime());
        dateView = (TextView) findViewById(R.id.new_spending_date);
        dateView.setText(date);

        // tags
        tagsLayout = (RecyclerView) findViewById(R.id.tags_layout);
        LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsLayout.setLayoutManager(tagsLayoutManager);

        tagAdapter = new TagAdapter(this, new ArrayList<String>());
        tagsLayout.setAdapter(tagAdapter);

        sumInput = (EditText) findViewById(R.id.spending_sum);

        sumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips a leading zero unless the text is a decimal starting with "0.": "05"
                // becomes "5", "0.5" is kept, and a lone "0" from ClickClear is kept because its
                // length is 1.
                if (!editable.toString().startsWith("0.")) {
                    if (editable.length() > 1 && editable.toString().startsWith("0")) {
                        // Changing the Editable inside afterTextChanged calls the watcher again,
                        // so "007" shrinks to "07" and then to "7" over two passes.
                        editable.delete(0, 1);
                    }
                }
            }
        });

        sumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b)
                    ((EditText) v).setCursorVisible(true);
            }
        });

        TextView symbolLeft = (TextView) findViewById(R.id.symbol_left);
        TextView symbolRight = (TextView) findViewById(R.id.symbol_right);
        Space spaceLeft = (Space) findViewById(R.id.space_left);
        Space spaceRight = (Space) findViewById(R.id.space_right);

        // Only 0 and 1 are handled. Any other value leaves both symbol views and spacers as the
        // layout defines them.
        final int symbolPosition = currencySettings.getSymbolPosition();

        // 0: currency symbol on the left, 1: currency symbol on the right
        if (symbolPosition == 0) {
            symbolRight.setVisibility(View.GONE);
            spaceRight.setVisibility(View.GONE);

            symbolLeft.setVisibility(View.VISIBLE);
            symbolLeft.setText(currencySettings.getCurrencySymbol());

            // The second setGravity call replaces the first, so the field ends up aligned left,
            // right after a left-hand symbol.
            sumInput.setGravity(Gravity.CENTER);
            sumInput.setGravity(Gravity.LEFT);
            sumInput.setPadding(0, 0, 5, 0);
            sumInput.setPaddingRelative(0, 0, 5, 0);
        }
        else if (symbolPosition == 1) {
            symbolLeft.setVisibility(View.GONE);
            spaceLeft.setVisibility(View.GONE);

            symbolRight.setVisibility(View.VISIBLE);
            symbolRight.setText(currencySettings.getCurrencySymbol());

            sumInput.setGravity(Gravity.CENTER);
            // With the symbol on the right, the field is aligned right so the digits sit next to
            // the symbol.
            sumInput.setGravity(Gravity.RIGHT);
            sumInput.setPadding(5, 0, 15, 0);
            sumInput.setPaddingRelative(5, 0, 15, 0);
        }

        LinearLayout sumMainLayout = (LinearLayout) findViewById(R.id.enter_value);

        sumMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Besides opening the keyboard, a tap anywhere on the amount row moves the cursor
                // to the end of the text so new digits are appended.
                inputMethodManager.showSoftInput(sumInput, 0);
                sumInput.setCursorVisible(true);
                sumInput.setSelection(sumInput.getText().length());
            }
        });

        // The buttons need buttonAmountManager, currencySettings and categoryName, which are all
        // set above.
        setupAmountButtons();
        spendingDatabase = SpendingDatabase.getInstance(this);
        // Old entries are archived before the category query, so the list is loaded after
        // archiving.
        ExpenseCache.getInstance(this).archiveOld();
        cursor = spendingDatabase.getSpendingsByCategory(categoryName);

        lastSpendingsView = (RecyclerView) findViewById(R.id.listLastSpendings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lastSpendingsView.setLayoutManager(layoutManager);
        SpendingAdapter spendingAdapter = new SpendingAdapter(this, R.layout.last_spendings_per_category_view);
        spendingAdapter.loadSpendings(cursor);
        spendingAdapter.setTagEditListener(this);
        lastSpendingsView.setAdapter(spendingAdapter);

        // Restores the tags and note that onSaveInstanceState put in the bundle, for example after
        // a rotation.
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList("tags");
            tagAdapter.addTags(tags);

            String noteStored = savedInstanceState.getString("note");
            // A note saved while still null comes back as "", because onNoteAdded calls isEmpty on
            // it.
            noteStored = noteStored != null ? savedInstanceState.getString("note") : "";
            onNoteAdded(noteStored);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ExpenseCache expenseCache = ExpenseCache.getInstance(this);
        // The list is only requeried when archiveOld reports that it moved at least one entry.
        int archivedCount = expenseCache.archiveOld();
        if (archivedCount > 0) {
            cursor = spendingDatabase.getSpendingsByCategory(categoryName);
            SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
            adapter.loadSpendings(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("note", note);
        savedInstanceState.putStringArrayList("tags", tagAdapter.getTags());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The label for amounts of 1 or more drops a trailing run of zeros after the decimal
     * separator: "5.00" shows as "5", while "5.50" and "5.05" stay as they are. Amounts below 1,
     * such as "0.50", keep their decimals.
     */
    public void setupAmountButtons() {
        // Show the stored amount on every value button and open the amount dialog on a long click.
        // The behaviour for all buttons, including the button text is the same, so use a for loop

        for (int i = 0; i < buttonIds.length; i++) {
            final Button button = (Button) findViewById(buttonIds[i]);

            // The index saved in the tag is what ClickSum and the long-click dialog read back as
            // the offset.
            button.setTag(i);
            float amount = buttonAmountManager.getAmount(i, currencySettings.getCurrencyCode(), categoryName);
            String stringAmount = currencySettings.formatCurrency(amount);
            if (amount >= 1.0f) {
                // The separator is escaped so "." or "," is matched literally in the regex. The
                // negative lookahead stops the match when a digit follows the zeros.
                String decimalSeparator = "\\" + currencySettings.getDecimalSeparator();
                stringAmount = stringAmount.replaceFirst(decimalSeparator + "0+(?!\\d)", "");
            }

            button.setText(stringAmount);
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ButtonAmountDialog fragment = new ButtonAmountDialog();
                    Bundle args = new Bundle();
                    // The dialog gets the button's offset and later returns it to onAmountChosen,
                    // which updates the matching button.
                    args.putInt("Offset", (int) view.getTag());
                    fragment.setArguments(args);

                    // attach a listener
                    fragment.setListener(NewSpending.this);
                    fragment.show(getSupportFragmentManager(), "ButtonAmountFragment");
                    // Returning false leaves the long click not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * The button amount comes from the same lookup setupAmountButtons uses, keyed by the button's
     * tag offset. Adding with BigDecimal keeps the sum exact: with 5.0 on the button and "12.5" in
     * the field, the result is 17.5 before formatting.
     */
    public void ClickSum(View v) {
        // build the new sum value by adding the button value to the editText sum when a button is pressed
        // This way, the sum from the button can be easily be added for multiple spendings.
        int offset = (int) v.getTag();
        String sumFromButton = buttonAmountManager.getAmount(offset, currencySettings.getCurrencyCode(), categoryName).toString();
        BigDecimal sum = new BigDecimal(sumFromButton);
        // getSumText turns an empty or unparsable field into "0", so the first tap just enters the
        // button's amount.
        sum = sum.add(new BigDecimal(getSumText()));
        sumInput.setText("");
        // Clearing and then appending leaves the cursor after the new text.
        sumInput.append(AppHelpers.formatAmount(sum.toString()));
    }

    public void ClickSave(View v) {
        AccountManager accountManager = AccountManager.getInstance(this);
        // The tapped view's tag carries an account name, which chooses the account to charge.
        Category currentAccount = accountManager.getAccountByName((String)v.getTag());

        // don't save if amount is 0
        String sumExpense = getSumText();
        float value = Float.valueOf(sumExpense);
        // Leaves the screen open and saves nothing when the amount is zero, including an empty
        // field or a lone '.'.
        if (value == 0) {
            Toast.makeText(this, R.string.invalid_value, Toast.LENGTH_SHORT).show();
        } else {
            // format the amount to the user's locale
            String userLocaleAmount = currencySettings.formatCurrency(Float.valueOf(sumExpense));

            // parse the formatted amount back into a plain number
            sumExpense = currencySettings.parseAmount(userLocaleAmount).toString();

            sumExpense = currencySettings.fromBaseCurrency(sumExpense);

            // The spending date is stored in a fixed pattern with the US locale, independent of
            // the display locale used for dateView.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            String date = formatter.format(calendar.getTime());

            ArrayList<String> tags = tagAdapter.getTags();

            Transaction transaction = new Transaction(date, categoryName, sumExpense);
            transaction.setNote(note);
            transaction.setTags(tags);
            transaction.setAccountId(currentAccount.getId());

            SQLiteDatabase dbTransaction = spendingDatabase.getWritableDatabase();
            boolean transactionSuccess = true;
            // The insert and the balance change share one transaction. endTransaction commits only
            // if setTransactionSuccessful was reached, so an exception in either step rolls both
            // back.
            dbTransaction.beginTransaction();
            try {
                spendingDatabase.insertSpending(transaction, dbTransaction);
                // substract the new added sum from the current account balance
                accountManager.subtractBalance(currentAccount, Float.valueOf(sumExpense), dbTransaction);
                dbTransaction.setTransactionSuccessful();
            }
            catch (Exception ex) {
                transactionSuccess = false;
            } finally {
                dbTransaction.endTransaction();
            }
            // The two-argument subtractBalance overload runs only after the commit succeeded.
            if (transactionSuccess) {
                // subtract the new added sum from the current account balance
                accountManager.subtractBalance(currentAccount, Float.valueOf(sumExpense));

                Toast.makeText(this, "New '" + categoryName + "' " + getResources().getText(R.string.successful_spending), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.error_new_spending, Toast.LENGTH_SHORT).show();
            }

            // The screen closes after a save attempt with a non-zero amount, whether or not the
            // save worked.
            finish();
        }
    }

    public void ClickClear(View v) {
        sumInput.setText("0");
    }

    /**
     * Always returns a string that BigDecimal accepts, so callers can parse it without checks.
     */
    String getSumText() {
        // get the expense input
        String sumExpense = sumInput.getText().toString();
        if (sumExpense.isEmpty()) {
            sumExpense = "0";
        }
        try {
            new BigDecimal(sumExpense);
        } catch (NumberFormatException e) {
            sumExpense = "0"; // an incomplete number such as a lone '.'
        }
        return sumExpense;
    }

    public void ClickRemoveTag(View v) {
        // The remove icon and the tag_name label share a parent, so the tag is found and removed
        // by its displayed text.
        ViewGroup vg = (ViewGroup) v.getParent();
        TextView tagName = (TextView) vg.findViewById(R.id.tag_name);
        tagAdapter.removeTag(tagName.getText().toString());
        tagAdapter.notifyDataSetChanged();
    }

    public void ClickShowCursor(View v) {
        sumInput.setCursorVisible(true);
    }

    public void ClickBackKey(View v) {
        finish();
    }

    public void ClickAddTag(View v) {
        // Once three or more tags are attached, the dialog is opened with newTag false. The
        // current count is passed along as well.
        boolean newTag = !(tagAdapter.getItemCount() >= 3);

        AddTagDialog fragment = new AddTagDialog();
        Bundle args = new Bundle();
        args.putBoolean("newTag", newTag);
        args.putInt("tagCount", tagAdapter.getItemCount());
        fragment.setArguments(args);
        // attach a listener
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "AddTag");
    }

    @Override
    public void onTagAdded(ArrayList<String> tag) {
        // An empty list from the dialog leaves the tags as they are.
        if (!tag.isEmpty()) {
            tagAdapter.addTags(tag);
        }
    }

    @Override
    public void onTagDialogDismissed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the amount field's window token to hide whatever keyboard the dialog left open.
        imm.hideSoftInputFromWindow(sumInput.getWindowToken(), 0);
    }

    public void ClickAddNote(View v) {
        AddNoteDialog fragment = new AddNoteDialog();
        // attach a listener
        fragment.setListener(this);
        Bundle args = new Bundle();
        // The dialog starts with the note entered so far, which may be null. Unlike ClickEditNote,
        // no id is passed.
        args.putString("note", note);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "AddNote");
    }

    @Override
    public void onNoteAdded(String note) {
        // The note must not be null here because isEmpty is called on it. The icon shows whether a
        // note is attached.
        this.note = note;
        ImageView addNoteView = (ImageView) NewSpending.this.findViewById(R.id.add_note_view);
        if (this.note.isEmpty()) {
            addNoteView.setImageResource(R.drawable.new_spending_note_icon);
        } else {
            addNoteView.setImageResource(R.drawable.new_spending_note_added_icon);
        }
    }

    @Override
    public void onNoteDialogDismissed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sumInput.getWindowToken(), 0);
    }

    public void EditDate(View v) {
        Bundle bundle = new Bundle();

        // Tapping the header date edits the new spending's date. Any other view that calls this is
        // taken to be a list row's date, and it edits that stored spending.
        if (v.getId() == R.id.new_spending_date) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String date = formatter.format(calendar.getTime());
            bundle.putBoolean("newSpending", true);
            bundle.putString("dateAndTime", date);
        } else {
            v.setBackgroundResource(R.color.colorAccentLight);
            ViewGroup vg = (ViewGroup) v.getParent();
            // The tapped view sits two levels inside the row view that the RecyclerView uses for
            // positions.
            LinearLayout row = (LinearLayout) vg.getParent();

            int position = lastSpendingsView.getChildAdapterPosition(row);

            Transaction spending = ((SpendingAdapter) lastSpendingsView.getAdapter()).getSpending(position);
            bundle.putBoolean("newSpending", false);
            bundle.putString("dateAndTime", spending.getDate());
            bundle.putInt("index", position);
            // The id is what onSpendingDateUpdated gets back to update the right database row.
            bundle.putLong("id", spending.getId());
        }

        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.setArguments(bundle);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "ExpenseDatePicker");
    }

    @Override
    public void onSpendingDateUpdated(long id, String date) {
        // update the date of the selected spending in the database
        spendingDatabase.updateSpendingDate(id, date);

        // reload data
        cursor = spendingDatabase.getSpendingsByCategory(categoryName);
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        adapter.loadSpendings(cursor);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewSpendingDateSet(Date newDate) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
                new Locale(currencySettings.getDefaultLanguage(), currencySettings.getDefaultCountry()));

        String pattern = df.toPattern();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String date = formatter.format(newDate);
        dateView.setText(date);
        // Updating the calendar as well as the label is what makes ClickSave store the picked
        // date.
        calendar.setTime(newDate);
    }

    @Override
    public void onDateTimeDismissed(int position) {
        // refresh the list in the UI
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        // Rebinding every row after the dialog closes redraws the row that EditDate highlighted.
        adapter.notifyDataSetChanged();
    }

    public void EditValue(View v) {
        v.setBackgroundResource(R.color.colorAccentLight);
        // get the value that was clicked on
        ViewGroup vg = (ViewGroup) v.getParent();
        LinearLayout row = (LinearLayout) vg.getParent();

        int position = lastSpendingsView.getChildAdapterPosition(row);
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        // The selected position is the only link to the row when the amount dialog reports back in
        // onAmountEntered.
        adapter.setSelectedPosition(position);

        String amount = ((TextView) v).getText().toString();
        ChangeAmountDialog fragment = new ChangeAmountDialog();
        fragment.setAmountListener(this);
        Bundle bundle = new Bundle();

        // The row's displayed text, as formatted for the locale, is parsed back into a plain
        // number before the dialog shows it.
        String defaultLocaleAmount = currencySettings.parseAmount(amount).toString();
        bundle.putInt("index", position);
        bundle.putString("amount", defaultLocaleAmount);
        bundle.putString("symbol", currencySettings.getCurrencySymbol());
        bundle.putInt("symbol_position", currencySettings.getSymbolPosition());

        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "ChangeAmount");
    }

    /**
     * The new amount is rounded through the same format and parse steps and the same base-currency
     * conversion as ClickSave. The account balance is then changed by the difference from the
     * stored sum: old 20 and new 25 subtracts 5, and new 15 subtracts -5, which raises the balance
     * by 5.
     */
    @Override
    public void onAmountEntered(String updatedAmount) {
        // get the id of the selected spending and update the sum
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        Transaction selectedSpending = adapter.getSpending(adapter.getSelectedPosition());
        Long spendingId = selectedSpending.getId();
        Long accountId = selectedSpending.getAccountId();
        String oldAmount = selectedSpending.getSum();
        String formattedAmount = currencySettings.formatCurrency(Float.valueOf(updatedAmount));
        formattedAmount = currencySettings.parseAmount(formattedAmount).toString();
        String sumFromBaseCurrency = currencySettings.fromBaseCurrency(formattedAmount);
        boolean transactionSuccess;

        AccountManager accountManager = AccountManager.getInstance(this);
        Category account = accountManager.getAccount(accountId);

        SQLiteDatabase dbTransaction = spendingDatabase.getWritableDatabase();
        dbTransaction.beginTransaction();
        try {
            // The sum update and the balance change share one transaction, so a failure in either
            // rolls both back.
            spendingDatabase.updateSpendingSumAndAccount(spendingId, sumFromBaseCurrency, selectedSpending.getAccountId(), dbTransaction);
            accountManager.subtractBalance(account, Float.valueOf(sumFromBaseCurrency) - Float.valueOf(oldAmount), dbTransaction);
            dbTransaction.setTransactionSuccessful();
            transactionSuccess = true;
        }
        catch (Exception ex) {
            transactionSuccess = false;
        } finally {
            dbTransaction.endTransaction();
        }
        if (transactionSuccess) {
            // subtract the new added sum from the account balance
            accountManager.subtractBalance(account, Float.valueOf(sumFromBaseCurrency) - Float.valueOf(oldAmount));

            // update the sum in the recyclerview
            cursor = spendingDatabase.getSpendingsByCategory(categoryName);
            adapter.loadSpendings(cursor);
            adapter.notifyDataSetChanged();
        } else {
            AppHelpers.showError("The amount was NOT updated! Please try again!", this);
        }
        // The selection is cleared whether or not the update worked.
        adapter.setSelectedPosition(-1);
    }

    @Override
    public void onPickerDismissed() {
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        adapter.notifyDataSetChanged();
        // Clears the selection set by EditValue when the amount dialog closes without an amount.
        adapter.setSelectedPosition(-1);
    }

    /**
     * The details panel is found inside the same row as the expand icon. Its open or closed state
     * is recorded by position in the adapter's expandedPositions so it can be restored when the
     * row is bound again.
     */
    public void ClickExpandDetails(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();
        LinearLayout row = (LinearLayout) vg.getParent();
        LinearLayout details = (LinearLayout) row.findViewById(R.id.spending_details);

        int position = lastSpendingsView.getChildAdapterPosition(row);
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();

        ImageView expandView = (ImageView) v;
        if (details.isShown()) {
            details.setVisibility(View.GONE);
            expandView.setImageResource(R.drawable.ic_expand_more_black_24dp);
            // save the state in the adapter
            adapter.expandedPositions.remove(Integer.valueOf(position));
        } else {
            // save the state in the adapter
            adapter.expandedPositions.add(Integer.valueOf(position));
            // The expand branch only records the position and rebinds. It does not change the
            // details view or the icon here.
            adapter.notifyDataSetChanged();
        }
    }

    public void DeleteSpending(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();
        LinearLayout row = (LinearLayout) vg.getParent();
        int position = lastSpendingsView.getChildAdapterPosition(row);

        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        Transaction currentSpending = adapter.getSpending(position);
        long id = currentSpending.getId();
        // The stored sum is captured before the dialog opens, because the click handler later uses
        // it to restore the balance.
        String amount = currentSpending.getSum();
        // The date and sum shown in the confirmation text are read from the row's labels, so they
        // appear as displayed.
        String date = ((TextView) row.findViewById(R.id.spending_date)).getText().toString();
        String sum = ((TextView) row.findViewById(R.id.spending_date_sum)).getText().toString();
        ImageView expandView = (ImageView) row.findViewById(R.id.expand_details);

        AccountManager accountManager = AccountManager.getInstance(this);
        Category account = accountManager.getAccount(currentSpending.getAccountId());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(getResources().getText(R.string.del_spending_date) + ":  " + date + "\n" + getResources().getText(R.string.del_spending_value) + ": " + sum)
             .setTitle(R.string.delete_spending_title);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase dbTransaction = spendingDatabase.getWritableDatabase();
                boolean transactionSuccess;
                dbTransaction.beginTransaction();
                try {
                    spendingDatabase.deleteSpending(id, dbTransaction);
                    // Subtracting the negated sum puts the deleted amount back: a spending of 12.5
                    // raises the account balance by 12.5. The delete and this change commit or
                    // roll back together.
                    accountManager.subtractBalance(account, -Float.valueOf(amount), dbTransaction);
                    dbTransaction.setTransactionSuccessful();
                    transactionSuccess = true;
                }
                catch (Exception ex) {
                    transactionSuccess = false;
                } finally {
                    dbTransaction.endTransaction();
                }
                if (transactionSuccess) {
                     // subtract the negated amount from the account balance
                     accountManager.subtractBalance(account, -Float.valueOf(amount));

                     // Toggles the row's expanded state in the adapter before the list is
                     // reloaded.
                     ClickExpandDetails(expandView);

                     cursor = spendingDatabase.getSpendingsByCategory(categoryName);
                     adapter.loadSpendings(cursor);
                     adapter.notifyDataSetChanged();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { /* Do nothing */ }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void ClickEditNote(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();
        LinearLayout row = (LinearLayout) vg.getParent();
        int position = lastSpendingsView.getChildAdapterPosition(row);
        Transaction currentSpending = ((SpendingAdapter) lastSpendingsView.getAdapter()).getSpending(position);
        AddNoteDialog fragment = new AddNoteDialog();
        // attach a listener
        fragment.setListener(this);
        Bundle args = new Bundle();
        args.putString("note", currentSpending.getNote());
        // Unlike ClickAddNote, this passes the spending's id along with its note.
        args.putLong("id", currentSpending.getId());
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "EditNote");
    }

    @Override
    public void onNoteUpdated(long id, String note) {
        // update the note in the database
        spendingDatabase.updateSpendingNote(id, note);
        // reload data
        cursor = spendingDatabase.getSpendingsByCategory(categoryName);
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        adapter.loadSpendings(cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the tag dialog for a stored spending with newTag true and a count of 0, no matter how
     * many tags it has. Its current tags are passed as text, along with its id for onTagUpdated.
     */
    @Override
    public void ClickEditTags(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();
        LinearLayout row = (LinearLayout) vg.getParent();
        int position = lastSpendingsView.getChildAdapterPosition(row);
        Transaction currentSpending = ((SpendingAdapter) lastSpendingsView.getAdapter()).getSpending(position);

        AddTagDialog fragment = new AddTagDialog();

        Bundle args = new Bundle();
        args.putBoolean("newTag", true);
        args.putInt("tagCount", 0);
        args.putString("tags", currentSpending.getTagsText());
        args.putLong("id", currentSpending.getId());
        fragment.setArguments(args);
        // attach a listener
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "EditTag");
    }

    @Override
    public void onTagUpdated(long id, ArrayList<String> tags) {
        spendingDatabase.updateSpendingTags(id, tags);
        // reload data
        cursor = spendingDatabase.getSpendingsByCategory(categoryName);
        SpendingAdapter adapter = (SpendingAdapter) lastSpendingsView.getAdapter();
        adapter.loadSpendings(cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * With setDefault, the amount is saved for the offset and currency without a category.
     * Otherwise it is saved only for this category.
     */
    @Override
    public void onAmountChosen(int offset, Float amount, boolean setDefault) {
        if (setDefault) {
            buttonAmountManager.setAmount(offset, currencySettings.getCurrencyCode(), amount);
        } else {
            buttonAmountManager.setAmount(offset, currencySettings.getCurrencyCode(), categoryName, amount);
        }

        // The offset picks the button from buttonIds, and its label is redrawn with the same
        // zero-trimming rule as setupAmountButtons.
        Button button = (Button) findViewById(buttonIds[offset]);
        String stringAmount = currencySettings.formatCurrency(amount);
        if (amount >= 1.0f) {
            String decimalSeparator = "\\" + currencySettings.getDecimalSeparator();
            stringAmount = stringAmount.replaceFirst(decimalSeparator + "0+(?!\\d)", "");
        }
        button.setText(stringAmount);
    }
}
