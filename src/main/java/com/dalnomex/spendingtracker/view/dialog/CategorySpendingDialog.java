/*
 * Shows the spendings of one category in a list and lets the user edit or delete each one.
 * onCreateDialog reads the category, period bounds, tags and account filter from the arguments,
 * queries SpendingDatabase and hands the cursor to a SpendingAdapter that reports row clicks back
 * here. Each edit click opens a child dialog with this fragment as its listener, and the matching
 * callback writes to the database and reloads the adapter with the same filter fields, so
 * onCreateDialog must have set those fields before any callback runs. Amount changes and deletions
 * also adjust the account balance inside one database transaction. The delete, date, amount and
 * tag paths set a changed flag that is passed to the dismiss listener.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.view.adapters.SpendingAdapter;

import java.util.ArrayList;
import java.util.Date;

public class CategorySpendingDialog extends DialogFragment implements SpendingAdapter.SpendingListener, AddNoteDialog.NoteListener,
        AddTagDialog.TagListener, ChangeAmountDialog.AmountChangeListener, DateTimePickerDialog.DateTimeListener {

    /**
     * Receives the changed flag when this dialog is dismissed; if it stays null, nobody is told.
     */
    private CategoryDismissListener dismissListener;
    private SpendingAdapter categoryAdapter;
    private RecyclerView spendingsList;
    /**
     * Index 0 is the period start and index 1 the end; with category, tags and accountIdFilter it
     * is reused by every reload, so edits keep the original query.
     */
    private String[] periodInterval;
    private ArrayList<String> tags;
    private long accountIdFilter;
    private String category;
    /**
     * Becomes true once a deletion or a date, amount or tag update has committed; it stays false
     * if the user only views the list.
     */
    private boolean changed;

    public CategorySpendingDialog(){
        changed = false;
    }

    public interface CategoryDismissListener {
        void onDismissed(boolean changed);
    }

    public void setDismissListener(CategoryDismissListener listener){
        this.dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_category_spending_list, null);
        Bundle arguments = getArguments();

        // The arguments must carry PeriodInterval with at least two entries, or the query below
        // cannot be built.
        category = arguments.getString("Category");
        periodInterval = arguments.getStringArray("PeriodInterval");
        tags = arguments.getStringArrayList("Tags");
        accountIdFilter = arguments.getLong("AccountIdFilter");

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(getActivity());
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);

        spendingsList = view.findViewById(R.id.listCategorySpendings);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        spendingsList.setLayoutManager(layoutManager);

        categoryAdapter =
                new SpendingAdapter(getContext(), R.layout.category_spending_list);
        categoryAdapter.loadSpendings(spendings);
        // With this fragment registered, the row buttons in the list call the Click and on methods
        // below.
        categoryAdapter.setSpendingListener(this);
        spendingsList.setAdapter(categoryAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(category);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the dialog closes, and onDismiss tells the listener
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // onDismiss runs on any close, including the OK button and back press, so the owner always
        // hears the final changed value if it set a listener.
        if(dismissListener != null) dismissListener.onDismissed(changed);

    }

    @Override
    public void ClickExpandDetails(View view) {

        // Row buttons sit two levels below the row root, so the grandparent is the row whose
        // adapter position identifies the spending; every click handler repeats this lookup.
        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        LinearLayout details = cl.findViewById(R.id.spending_details);
        int pos = spendingsList.getChildAdapterPosition(cl);
        ImageView btn = (ImageView) view;

        // A collapse is done directly on the views, while an expand is left to the adapter: the
        // position is recorded and a full rebind draws the row expanded.
        if(details.isShown()){

            details.setVisibility(View.GONE);
            btn.setImageResource(R.drawable.ic_expand_more_black_24dp);
            // The Integer cast selects remove(Object); without it remove(int) would treat pos as
            // an index, so position 3 would drop the fourth stored entry.
            categoryAdapter.expandedPositions.remove((Integer) pos);

        }else{

            categoryAdapter.expandedPositions.add(pos);
            categoryAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void ClickEditDate(View view) {

        Bundle args = new Bundle();
        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.getChildAdapterPosition(cl);
        Transaction entry = categoryAdapter.getSpending(pos);

        // Marks this as an edit of an existing spending; the id comes back in
        // onSpendingDateUpdated for the database update.
        args.putBoolean("newSpending", false);
        args.putString("dateAndTime", entry.getDate());
        args.putInt("index", pos);
        args.putLong("id", entry.getId());

        final DateTimePickerDialog newFragment = new DateTimePickerDialog();
        newFragment.setArguments(args);
        newFragment.setListener(CategorySpendingDialog.this);
        newFragment.show(getActivity().getSupportFragmentManager(), "ExpenseDatePicker");

    }

    @Override
    public void onSumClick(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.getChildAdapterPosition(cl);
        // Remembered so onAmountEntered, which receives only the new value, can find which
        // spending was edited.
        categoryAdapter.setSelectedPosition(pos);
        String sum = ((TextView) view).getText().toString();
        ChangeAmountDialog dialog = new ChangeAmountDialog();
        dialog.setAmountListener(CategorySpendingDialog.this);

        Bundle data = new Bundle();
        CurrencySettings currSettings = CurrencySettings.getInstance(getContext());
        // The row shows a formatted sum; parseAmount turns it back into a plain number, which
        // ChangeAmountDialog compares textually with the entered value to detect no change.
        sum = currSettings.parseAmount(sum).toString();
        String symbol = currSettings.getCurrencySymbol();
        int symPos = currSettings.getSymbolPosition();
        data.putString("amount", sum);
        data.putString("symbol", symbol);
        data.putInt("symbol_position", symPos);
        dialog.setArguments(data);
        dialog.show(getActivity().getSupportFragmentManager(), "ChangeAmount");

    }

    @Override
    public void ClickEditTags(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.getChildAdapterPosition(cl);
        Transaction spending = categoryAdapter.getSpending(pos);

        AddTagDialog tagDialog = new AddTagDialog();
        final Bundle tagArgs = new Bundle();
        tagArgs.putBoolean("newTag", true);
        tagArgs.putInt("tagCount", 0);
        // The current tags travel as text along with the id, which comes back in onTagUpdated.
        tagArgs.putString("tags", spending.getTagsText());
        tagArgs.putLong("id", spending.getId());
        tagDialog.setArguments(tagArgs);
        tagDialog.setListener(CategorySpendingDialog.this);
        tagDialog.show(getActivity().getSupportFragmentManager(), "EditTag");

    }

    @Override
    public void ClickEditNote(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.getChildAdapterPosition(cl);
        Transaction spending = categoryAdapter.getSpending(pos);

        AddNoteDialog addNote = new AddNoteDialog();
        addNote.setListener(this);
        Bundle argMap = new Bundle();
        argMap.putString("note", spending.getNote());
        argMap.putLong("id", spending.getId());
        addNote.setArguments(argMap);
        addNote.show(getActivity().getSupportFragmentManager(), "EditNote");

    }

    @Override
    public void onDeleteClick(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.getChildAdapterPosition(cl);
        Transaction spending = categoryAdapter.getSpending(pos);
        // Sum and id are captured as finals so the confirmation callback acts on this spending,
        // whatever happens to the list before OK is pressed.
        final String amountText = spending.getSum();
        final long id = spending.getId();
        String dateText = ((TextView) cl.findViewById(R.id.spending_date)).getText().toString();
        String sumText = ((TextView) cl.findViewById(R.id.spending_date_sum)).getText().toString();
        final ImageView expandView = (ImageView) cl.findViewById(R.id.expand_details);

        final AccountManager accountManager = AccountManager.getInstance(getContext());
        // The balance change goes to the spending's own account, not to the account in
        // accountIdFilter.
        final Category account = accountManager.getAccount(spending.getAccountId());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        // The message repeats the date and sum exactly as the row displays them.
        String dateString = getResources().getText(R.string.del_spending_date) + ":  " + dateText + "\n";
        String sumString = getResources().getText(R.string.del_spending_value) + ": " + sumText;
        alertBuilder.setMessage(dateString + sumString).setTitle(R.string.delete_spending_title);
        final SpendingDatabase spendingDatabase = SpendingDatabase.getInstance(getContext());
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = spendingDatabase.getWritableDatabase();
                db.beginTransaction();
                boolean success;
                // Deleting the row and restoring the balance share one transaction: if either
                // throws, including Float.valueOf on a non-numeric sum, endTransaction rolls both
                // back and success stays false.
                try{
                    spendingDatabase.deleteSpending(id, db);
                    // The negated sum reverses the spending, so a sum of 12.5 gives a call with
                    // -12.5.
                    accountManager.subtractBalance(account, -Float.valueOf(amountText), db);
                    db.setTransactionSuccessful();
                    success = true;
                }catch(Exception e){
                    success = false;
                }finally {
                    db.endTransaction();
                }
                if (success){
                    // The overload without a database runs only after the commit, so it is skipped
                    // for a rolled-back deletion.
                    accountManager.subtractBalance(account, -Float.valueOf(amountText));
                    // Runs the expand-button toggle on the deleted row's button, which updates the
                    // expanded state stored for that position before the list is reloaded.
                    ClickExpandDetails(expandView);
                    Cursor spendings = spendingDatabase.getCategorySpendings(category, periodInterval[0],
                            periodInterval[1], tags, accountIdFilter);
                    categoryAdapter.loadSpendings(spendings);
                    categoryAdapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertBuilder.create().show();

    }

    @Override
    public void onSpendingDateUpdated(long id, String date) {

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(getContext());
        // The list is reloaded through the same filtered query so it matches the stored date.
        dbHelper.updateSpendingDate(id, date);
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.notifyDataSetChanged();

        changed = true;

    }

    /**
     * Creating a new spending is not offered here, so this picker callback does nothing.
     */
    @Override
    public void onNewSpendingDateSet(Date picked) {

    }

    @Override
    public void onDateTimeDismissed(int currentIndex) {

    }

    @Override
    public void onAmountEntered(String amountValue) {

        // ChangeAmountDialog calls this before its dismissal triggers onPickerDismissed, so the
        // position set in onSumClick is still valid here.
        int index = categoryAdapter.getSelectedPosition();
        Transaction spending = categoryAdapter.getSpending(index);
        String oldSum = spending.getSum();

        CurrencySettings currSettings = CurrencySettings.getInstance(getContext());
        // Convert the amount
        amountValue = currSettings.formatCurrency(Float.valueOf(amountValue)); // Format the amount
        amountValue = currSettings.parseAmount(amountValue).toString(); // Parse the amount
        // The value is converted with fromBaseCurrency and stored in that form.
        amountValue = currSettings.fromBaseCurrency(amountValue);

        final AccountManager accountManager = AccountManager.getInstance(getContext());
        final Category account = accountManager.getAccount(spending.getAccountId());

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success;

        try{
            dbHelper.updateSpendingSumAndAccount(spending.getId(), amountValue, spending.getAccountId(), db);
            // The balance moves by the new sum minus the old one: changing 10 to 15 passes 5, and
            // 15 to 10 passes -5; a failure in either statement rolls both back.
            accountManager.subtractBalance(account, Float.valueOf(amountValue) - Float.valueOf(oldSum), db);
            db.setTransactionSuccessful();
            success = true;
        }catch(Exception e){
            success = false;
        }finally {
            db.endTransaction();
        }

        if(success){
            accountManager.subtractBalance(account, Float.valueOf(amountValue) - Float.valueOf(oldSum));
            Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0],
                    periodInterval[1], tags, accountIdFilter);
            categoryAdapter.loadSpendings(spendings);
            categoryAdapter.notifyDataSetChanged();
            changed = true;
        }

        // The selection is cleared whether or not the update succeeded.
        categoryAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onPickerDismissed() {

        // This also runs after a successful entry, because ChangeAmountDialog reports every
        // dismissal.
        categoryAdapter.setSelectedPosition(-1);

    }

    /**
     * Adding a note to a new spending does not happen here, so this callback does nothing.
     */
    @Override
    public void onNoteAdded(String note) {

    }

    @Override
    public void onNoteUpdated(long id, String note) {
        SpendingDatabase dbHelper = SpendingDatabase.getInstance(getContext());
        dbHelper.updateSpendingNote(id, note);
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.notifyDataSetChanged();

    }

    @Override
    public void onNoteDialogDismissed() {

    }

    /**
     * Adding tags to a new spending does not happen here, so this callback does nothing.
     */
    @Override
    public void onTagAdded(ArrayList<String> tags) {

    }

    @Override
    public void onTagUpdated(long id, ArrayList<String> tags) {

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(getContext());
        dbHelper.updateSpendingTags(id, tags);
        // The parameter tags hides the field, so this.tags keeps the list's own tag filter instead
        // of filtering by the spending's new tags.
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], this.tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.notifyDataSetChanged();
        changed = true;

    }

    @Override
    public void onTagDialogDismissed() {

    }
}
