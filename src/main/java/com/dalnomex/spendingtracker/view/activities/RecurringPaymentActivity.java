/*
 * Provides a form for creating a recurring payment and, below it, a list of the payments already
 * stored. onCreate fills the category, repeat and pay-by spinners and loads a cloned copy of the
 * ExpenseCache list into a RecurringAdapter. Saving and deleting both write to that cache and then
 * hand the adapter a freshly cloned list. The startDate field is shared state: onCreate and
 * resetForm set it to now, the date-time picker callback replaces it, updateStartDateText displays
 * it, and ClickSaveRecPayment reads it and may move it forward.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.view.adapters.RecurringAdapter;
import com.dalnomex.spendingtracker.view.dialog.DateTimePickerDialog;
import com.dalnomex.spendingtracker.view.widgets.AddTagEditor;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class RecurringPaymentActivity extends AppCompatActivity  implements DateTimePickerDialog.DateTimeListener {
    private MaterialSpinner categorySpinner;
    private EditText amountEdit;
    private AddTagEditor tagEditor;
    private EditText noteEdit;
    private AccountManager paymentMethodManager;
    private ExpenseCache recurringPaymentStore;
    private SpendingDatabase tagManager;
    private RecyclerView recyclerView;
    private RecurringAdapter adapter;
    private TextView startDateText;
    /**
     * Chosen first date of the payment. On save it may be advanced past a weekend for working-day
     * repeats, and only resetForm sets it back to now.
     */
    private Calendar startDate;
    private MaterialSpinner repeatSpinner;
    private MaterialSpinner payBySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recurring_payment);

        recurringPaymentStore=ExpenseCache.getInstance(this);

        categorySpinner=(MaterialSpinner) findViewById(R.id.rec_select_category);
        amountEdit=(EditText) findViewById(R.id.rec_add_amount);
        tagEditor=(AddTagEditor) findViewById(R.id.rec_enter_tag);
        noteEdit=(EditText)findViewById(R.id.rec_add_note);
        startDateText=(TextView) findViewById(R.id.recStartDate);
        repeatSpinner=(MaterialSpinner) findViewById(R.id.rec_repeat);
        payBySpinner=(MaterialSpinner) findViewById(R.id.rec_pay_by);
        recyclerView=(RecyclerView) findViewById(R.id.listRecurringPayments);



        ArrayList<String> spinnerArrayList= CategoryManager.getInstance(this).getCategoryNames();
        categorySpinner.setItems(spinnerArrayList);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes one leading zero per edit once there is more than one character, so "05"
                // becomes "5" and a lone "0" is kept. Deleting from the Editable runs this watcher
                // again, so "007" becomes "07" and then "7".
                if (s.length() > 1 && s.toString().startsWith("0")) {
                    s.delete(0, 1);
                }
            }
        });

        ArrayList<String> tags= SpendingDatabase.getInstance(this).getTags();
        ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, tags);
        tagEditor.setAdapter(tagAdapter);
        //multi Token adapter, space and , are used to separate tags
        tagEditor.setTagSeparator(' ', 2);
        tagEditor.setTagSeparator(',', 2);
        // Starts the editor with no existing tags; AddTagDialog passes a stored count to the same
        // setter.
        tagEditor.setTagCount(0);



        startDate=Calendar.getInstance();
        updateStartDateText();
        String[] entries=getResources().getStringArray(R.array.repeat_paiment);

        repeatSpinner.setItems(entries);


        paymentMethodManager=AccountManager.getInstance(this);
        // The spinner shows the keys of the account map, which are account names;
        // ClickSaveRecPayment turns the selected name back into an id with getAccountByName.
        Set<String> paymentMethods = paymentMethodManager.getAccountIds().keySet();
        payBySpinner.setItems(paymentMethods.toArray());

        tagManager=SpendingDatabase.getInstance(this);

        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter= new RecurringAdapter(this,R.layout.recurring_payments_view);
        // The adapter gets a shallow copy of the store's list, and every later refresh passes a
        // new copy in the same way.
        adapter.setRecurrings((ArrayList<RecurringExpense>) recurringPaymentStore.getExpenses().clone());
        recyclerView.setAdapter(adapter);


    }

    /**
     * Reads every form field, builds a RecurringExpense, and adds it to the cache; the list is
     * refreshed and the form cleared only if the add succeeds.
     */
    public void ClickSaveRecPayment(View view)
    {

        //retrieve category
        int selectedCategory=categorySpinner.getSelectedIndex();
        // The selected index picks the category name from the spinner's own item list.
        String categoryName=(String) categorySpinner.getItems().get(selectedCategory);
        //retrieve amount
        String amountValue=amountEdit.getText().toString();
        Float amountFloat;
        try {
            // Empty or non-numeric input becomes 0, so "abc" and "0" are both rejected by the
            // check below, while a negative number passes.
            amountFloat=Float.valueOf(amountValue);
        } catch (NumberFormatException e) {
            amountFloat=0f;
        }
        if (amountFloat==0) {Toast.makeText(this,R.string.invalid_value,Toast.LENGTH_SHORT).show();return;}
        //retrieve date and time
        SimpleDateFormat outputFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // Formatted before the weekend shift. If a Saturday is picked, the start string keeps the
        // Saturday while the next occurrence below moves two days to the following Monday.
        String startDateAsString=outputFormat.format(startDate.getTime());
        String repeat = ((String) repeatSpinner.getItems().get(repeatSpinner.getSelectedIndex()));
        // Compares the displayed repeat text with the string resource, so the array entry and this
        // resource must match in every language.
        if (repeat.equals(getResources().getString(R.string.repeat_working_days)))
        {
            //Payment has to start on monday if it is on sat/sun
            if (startDate.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY)
            {
                // This mutates the startDate field itself, not a copy.
                startDate.add(Calendar.DATE,2);
            }
            else if (startDate.get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY)
            {
                startDate.add(Calendar.DATE,1);
            }
        }
        String nextOccurrenceAsString=outputFormat.format(startDate.getTime());
        // The amount string is converted through CurrencySettings before it is stored; the Float
        // parsed above is used only for validation.
        amountValue=CurrencySettings.getInstance(this).fromBaseCurrency(amountValue);
        RecurringExpense recPayment= new RecurringExpense(startDateAsString,categoryName,amountValue,repeat,nextOccurrenceAsString);

        // Resolves the selected pay-by name to its account and stores the numeric id on the
        // payment.
        long accountId= paymentMethodManager.getAccountByName((String) payBySpinner.getItems().get(payBySpinner.getSelectedIndex())).getId().longValue();
        recPayment.setAccountId(accountId);
        recPayment.setNote(noteEdit.getText().toString());

        // Chips are completed tags. When there are fewer than three, the last token still being
        // typed is added as well: chips "food" and "work" plus typed "lunch" give three tags,
        // while three chips drop the typed token.
        ArrayList<String> tags= (ArrayList<String>) tagEditor.getChipValues();
        if (tags.size()<3)
        {
            ArrayList<String> tokens= (ArrayList<String>)tagEditor.getTokenValues();
            if (tokens.size()>0)
            tags.add(tokens.get(tokens.size()-1));
        }
        recPayment.setTags(tags);

        // addExpense reports success as a boolean. On failure the form keeps its values, including
        // a startDate that may already have been shifted.
        if (recurringPaymentStore.addExpense(recPayment))
        {
            //successfully saved
            adapter.setRecurrings((ArrayList<RecurringExpense>) recurringPaymentStore.getExpenses().clone());
            Toast.makeText(this,"New recurring payment saved!",Toast.LENGTH_SHORT).show();
            resetForm();
        }
        else
        {
            Toast.makeText(this,"Recurring payment NOT saved!",Toast.LENGTH_SHORT).show();
        }




    }

    /**
     * Puts the form back to its defaults after a successful save; the pay-by selection is left
     * unchanged.
     */
    private void resetForm() {
        categorySpinner.setSelectedIndex(0);
        // A single "0" survives the leading-zero watcher because its length is 1.
        amountEdit.setText("0");
        tagEditor.setText("");
        noteEdit.setText("");
        repeatSpinner.setSelectedIndex(0);
        startDate=Calendar.getInstance();
        updateStartDateText();
        HideKeyboard(amountEdit);

    }
    public void ClickShowCursor(View view)
    {
        amountEdit.setCursorVisible(true);

    }

    /**
     * The tapped view is a row's expand icon, and its grandparent is the row layout. Collapsing
     * hides both detail rows directly, while expanding only records the position and rebinds the
     * list, relying on the adapter to show the rows for positions in expandedPositions.
     */
    public void ClickExpandDetails(View view)
    {
        LinearLayout parent=(LinearLayout) view.getParent().getParent();
        LinearLayout details1=(LinearLayout) parent.findViewById(R.id.rec_details_row1);
        LinearLayout details2=(LinearLayout) parent.findViewById(R.id.rec_details_row2);
        int position=recyclerView.getChildAdapterPosition(parent);
        ImageView imageView=(ImageView) view;
        // isShown is true only if details2 and all its ancestors are visible.
        if (details2.isShown())
        {
            details1.setVisibility(View.GONE);
            details2.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_expand_more_black_24dp);
            // Boxing to Integer selects List.remove(Object), which removes this position value
            // instead of the element at that index.
            adapter.expandedPositions.remove((Integer)position);
        }
        else
        {
            adapter.expandedPositions.add(position);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Asks for confirmation before deleting the tapped row's payment. The id is captured now, and
     * the dialog text is taken from the row's displayed TextViews.
     */
    public void DeleteRecPayment(View view){

        LinearLayout parent=(LinearLayout) view.getParent().getParent();
        int position=recyclerView.getChildAdapterPosition(parent);
        // Declared final so the OK listener below can use it after this method returns.
        final long id=adapter.getRecurring(position).getId();

        String category=((TextView) parent.findViewById(R.id.rec_category)).getText().toString();
        String startDate=((TextView) parent.findViewById(R.id.rec_first_date)).getText().toString();
        String amount=((TextView) parent.findViewById(R.id.rec_amount)).getText().toString();
        String repeat=((TextView) parent.findViewById(R.id.rec_repeat)).getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.del_rec_category) + ": " + category+"\n"+
                getResources().getText(R.string.del_spending_value) + ": " + amount+"\n"+
                getResources().getText(R.string.del_spending_date) + ":  " + startDate+"\n"+
                repeat)
                .setTitle(R.string.delete_rec_payment_title);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by id, then replaces the adapter's list with a fresh copy so the removed
                // row disappears.
                recurringPaymentStore.deleteExpense(id);
                adapter.setRecurrings((ArrayList<RecurringExpense>) recurringPaymentStore.getExpenses().clone());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();



    }

    /**
     * Shows startDate using the date-time layout of the locale set in CurrencySettings.
     */
    private void updateStartDateText() {
        CurrencySettings currencySettings = CurrencySettings.getInstance(this);
        Date date = startDate.getTime();

        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale(
                currencySettings.getDefaultLanguage(), currencySettings.getDefaultCountry()));
        SimpleDateFormat sdf = (SimpleDateFormat)format;
        String pattern = sdf.toPattern();
        // Rebuilding the formatter from just the pattern keeps the configured locale's field order
        // but formats with the device's default locale, for example for month names.
        sdf = new SimpleDateFormat(pattern);

        String dateString = sdf.format(date);

        startDateText.setText(dateString);
    }



    /**
     * Opens the date-time picker with the current startDate in the "yyyy/MM/dd HH:mm:ss" form.
     * Because this activity is set as the listener, the chosen value comes back through
     * onNewSpendingDateSet.
     */
    public void ClickEditStartDate(View view)
    {
        Bundle bundle = new Bundle();
        SimpleDateFormat outputFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String startDateAsString=outputFormat.format(startDate.getTime());
        bundle.putBoolean("newSpending", true);
        bundle.putString("dateAndTime", startDateAsString);
        bundle.putBoolean("minTime", true);
        DateTimePickerDialog newFragment = new DateTimePickerDialog();
        newFragment.setArguments(bundle);
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), "RecurringDatePicker");

    }

    /**
     * Left empty because this screen only starts the picker in new-date mode.
     */
    @Override
    public void onSpendingDateUpdated(long spendingId, String dateTime) {

    }

    /**
     * Takes the picker's date as the new start date and refreshes the label; any weekend
     * adjustment happens only at save time.
     */
    @Override
    public void onNewSpendingDateSet(Date date) {
        startDate.setTime(date);
        updateStartDateText();

    }

    @Override
    public void onDateTimeDismissed(int updateStatus) {

    }
    /**
     * The parameter is overwritten with the currently focused view, so the view passed in has no
     * effect. The keyboard is hidden only when something has focus.
     */
    public void HideKeyboard(View view)
    {

        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
         view = getCurrentFocus();
        if (view != null) {

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //0 (no flags) can be replaced by InputMethodManager.HIDE_IMPLICIT_ONLY

        }
        // When nothing has focus, view is null and this check is false.
        if (view instanceof EditText)
        {
            EditText edittext=(EditText) view;
            System.out.println(" Edit text: "+edittext.getText());

        }
    }

    /**
     * Closes the screen without saving the form.
     */
    public void ClickBackKey(View view) {
        finish();
    }
}
