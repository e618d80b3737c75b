package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;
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

public class CategorySpendingDialog extends l implements SpendingAdapter.SpendingListener, AddNoteDialog.NoteListener,
        AddTagDialog.TagListener, ChangeAmountDialog.AmountChangeListener, DateTimePickerDialog.DateTimeListener {

    private CategoryDismissListener dismissListener;
    private SpendingAdapter categoryAdapter;
    private RecyclerView spendingsList;
    private String[] periodInterval;
    private ArrayList<String> tags;
    private long accountIdFilter;
    private String category;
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
    public Dialog c(Bundle savedInstanceState){

        View view = j().getLayoutInflater().inflate(R.layout.fragment_category_spending_list, null);
        Bundle arguments = h();

        category = arguments.getString("Category");
        periodInterval = arguments.getStringArray("PeriodInterval");
        tags = arguments.getStringArrayList("Tags");
        accountIdFilter = arguments.getLong("AccountIdFilter");

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(j());
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);

        spendingsList = view.findViewById(R.id.listCategorySpendings);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(i());
        spendingsList.setLayoutManager(layoutManager);

        categoryAdapter =
                new SpendingAdapter(i(), R.layout.category_spending_list);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.setSpendingListener(this);
        spendingsList.setAdapter(categoryAdapter);

        b_2.a_2 builder = new b_2.a_2(j());
        builder.a(category);
        builder.b(view);
        builder.a(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dismissListener != null) dismissListener.onDismissed(changed);
            }
        });

        return builder.b();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        if(dismissListener != null) dismissListener.onDismissed(changed);

    }

    @Override
    public void ClickExpandDetails(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        LinearLayout det = cl.findViewById(R.id.spending_details);
        int pos = spendingsList.f(cl);
        ImageView btn = (ImageView) view;

        if(det.isShown()){

            det.setVisibility(View.GONE);
            btn.setImageResource(R.drawable.ic_expand_more_black_24dp);
            categoryAdapter.expandedPositions.remove((Integer) pos);

        }else{

            categoryAdapter.expandedPositions.add(pos);
            categoryAdapter.c();

        }

    }

    @Override
    public void ClickEditDate(View view) {

        Bundle cMap = new Bundle();
        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.f(cl);
        Transaction entry = categoryAdapter.getSpending(pos);

        cMap.putBoolean("newSpending", false);
        cMap.putString("dateAndTime", entry.getDate());
        cMap.putInt("index", pos);
        cMap.putLong("id", entry.getId());

        final DateTimePickerDialog newFragment = new DateTimePickerDialog();
        newFragment.g(cMap);
        newFragment.setListener(CategorySpendingDialog.this);
        newFragment.a(j().e(),"ExpenseDatePicker");

    }

    @Override
    public void onSumClick(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.f(cl);
        categoryAdapter.setSelectedPosition(pos);
        String sum = ((TextView) view).getText().toString();
        ChangeAmountDialog dialog = new ChangeAmountDialog();
        dialog.setAmountListener(CategorySpendingDialog.this);

        Bundle data = new Bundle();
        CurrencySettings currSettings = CurrencySettings.getInstance(i());
        sum = currSettings.parseAmount(sum).toString();
        String symbol = currSettings.getCurrencySymbol();
        int symPos = currSettings.getSymbolPosition();
        data.putString("amount", sum);
        data.putString("symbol", symbol);
        data.putInt("symbol_position", symPos);
        dialog.g(data);
        dialog.a(j().e(),"ChangeAmount");

    }

    @Override
    public void ClickEditTags(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.f(cl);
        Transaction spending = categoryAdapter.getSpending(pos);

        AddTagDialog texit = new AddTagDialog();
        final Bundle tagArgs = new Bundle();
        tagArgs.putBoolean("newTag", true);
        tagArgs.putInt("tagCount", 0);
        tagArgs.putString("tags", spending.getTagsText());
        tagArgs.putLong("id", spending.getId());
        texit.g(tagArgs);
        texit.setListener(CategorySpendingDialog.this);
        texit.a(j().e(), "EditTag");

    }

    @Override
    public void ClickEditNote(View view) {

        LinearLayout cl = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.f(cl);
        Transaction spending = categoryAdapter.getSpending(pos);

        AddNoteDialog addNote = new AddNoteDialog();
        addNote.setListener(this);
        Bundle argMap = new Bundle();
        argMap.putString("note", spending.getAmount());
        argMap.putLong("id", spending.getId());
        addNote.g(argMap);
        addNote.a(j().e(), "EditNote");

    }

    @Override
    public void onDeleteClick(View view) {

        LinearLayout col = (LinearLayout) ((ViewGroup) view.getParent()).getParent();
        int pos = spendingsList.f(col);
        Transaction spending = categoryAdapter.getSpending(pos);
        final String amountText = spending.getCategory();
        final long id = spending.getId();
        String dateText = ((TextView) col.findViewById(R.id.spending_date)).getText().toString();
        String sumText = ((TextView) col.findViewById(R.id.spending_date_sum)).getText().toString();
        final LinearLayout det = (LinearLayout) col.findViewById(R.id.spending_details);
        final ImageView del = (ImageView) col.findViewById(R.id.expand_details);

        final AccountManager accountManager = AccountManager.getInstance(i());
        final Category account = accountManager.getAccount(spending.getTime());

        b_2.a_2 alertBuilder = new b_2.a_2(i());
        String dateString = k().getText(R.string.del_spending_date) + ":  " + dateText + "\n";
        String sumString = k().getText(R.string.del_spending_value) + ": " + sumText;
        alertBuilder.b(dateString + sumString).a(R.string.delete_spending_title);
        final SpendingDatabase spendingDatabase = SpendingDatabase.getInstance(i());
        alertBuilder.a("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = spendingDatabase.getWritableDatabase();
                db.beginTransaction();
                boolean success;
                try{
                    spendingDatabase.deleteSpending(id, db);
                    accountManager.subtractBalance(account, -Float.valueOf(amountText), db);
                    db.setTransactionSuccessful();
                    success = true;
                }catch(Exception e){
                    success = false;
                }finally {
                    db.endTransaction();
                }
                if (success){
                    accountManager.subtractBalance(account, -Float.valueOf(amountText));
                    ClickExpandDetails(del);
                    Cursor spendings = spendingDatabase.getCategorySpendings(category, periodInterval[0],
                            periodInterval[1], tags, accountIdFilter);
                    categoryAdapter.loadSpendings(spendings);
                    categoryAdapter.c();
                    changed = true;
                }
            }
        });
        alertBuilder.b("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertBuilder.b().show();

    }

    @Override
    public void onSpendingDateUpdated(long id, String date) {

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(i());
        dbHelper.updateSpendingDate(id, date);
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.c();

        changed = true;

    }

    @Override
    public void onNewSpendingDateSet(Date picked) {

    }

    @Override
    public void onDateTimeDismissed(int currentIndex) {

    }

    @Override
    public void onAmountEntered(String amountValue) {

        int index = categoryAdapter.getSelectedPosition();
        Transaction spending = categoryAdapter.getSpending(index);
        String oldSum = spending.getCategory();

        CurrencySettings currSettings = CurrencySettings.getInstance(i());
        // Convert the amount
        amountValue = currSettings.formatCurrency(Float.valueOf(amountValue)); // Format the amount
        amountValue = currSettings.parseAmount(amountValue).toString(); // Parse the amount
        amountValue = currSettings.fromBaseCurrency(amountValue);

        final AccountManager accountManager = AccountManager.getInstance(i());
        final Category account = accountManager.getAccount(spending.getTime());

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(i());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success;

        try{
            dbHelper.updateSpendingSumAndAccount(spending.getId(), amountValue, spending.getTime(), db);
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
            categoryAdapter.c();
            changed = true;
        }

        categoryAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onPickerDismissed() {

        categoryAdapter.setSelectedPosition(-1);

    }

    @Override
    public void onNoteAdded(String note) {

    }

    @Override
    public void onNoteUpdated(long id, String note) {
        SpendingDatabase dbHelper = SpendingDatabase.getInstance(i());
        dbHelper.updateSpendingNote(id, note);
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.c();

    }

    @Override
    public void onNoteDialogDismissed() {

    }

    @Override
    public void onTagAdded(ArrayList<String> tags) {

    }

    @Override
    public void onTagUpdated(long id, ArrayList<String> tags) {

        SpendingDatabase dbHelper = SpendingDatabase.getInstance(i());
        dbHelper.updateSpendingTags(id, tags);
        Cursor spendings = dbHelper.getCategorySpendings(category, periodInterval[0], periodInterval[1], tags, accountIdFilter);
        categoryAdapter.loadSpendings(spendings);
        categoryAdapter.c();
        changed = true;

    }

    @Override
    public void onTagDialogDismissed() {

    }
}
