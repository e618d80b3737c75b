/*
 * Shows the launcher screen and sends each tap onward. onCreate builds a three-column category
 * grid, and a tap on a cell opens NewSpending with that category's subtitle. onResume archives old
 * cached expenses, reloads the grid, and rewrites the summary lines and account balances, so
 * changes made on other screens appear on return. Views in the layout carry tags that the click
 * handlers read: a report period, an activity class name or an account name. Tapping an inactive
 * account opens ChangeAmountDialog, and its callback onAmountEntered depends on ClickAccount
 * having stored that account first.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.AppPreferences;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.DateFormatter;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.IncomeStore;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.data.SpendingSummary;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;
import com.dalnomex.spendingtracker.model.report.ReportPeriods;
import com.dalnomex.spendingtracker.view.adapters.CategoryGridAdapter;
import com.dalnomex.spendingtracker.view.dialog.ChangeAmountDialog;

import java.util.Date;

/**
 * Launcher: the category grid, the spending summary, the accounts and the way into every screen
 */
public class MainActivity extends AppCompatActivity implements ChangeAmountDialog.AmountChangeListener {
    /**
     * Shared category store; the grid adapter and the click listener both read its list.
     */
    private CategoryManager categoryManager;
    private CategoryGridAdapter gridAdapter;
    /**
     * Account waiting for its initial balance. Only ClickAccount sets it and onAmountEntered reads
     * it, so the dialog callback needs that click to have come first.
     */
    private Category accountToActivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // first run: default categories and the detected locale
        AppPreferences.getInstance(this);
        categoryManager = CategoryManager.getInstance(this);

        RecyclerView grid = findViewById(R.id.category_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets the manager's colour palette along with the current category list.
        gridAdapter = new CategoryGridAdapter(this, categoryManager.getCategories(), categoryManager.colorPalette);
        gridAdapter.setOnItemClickListener(new CategoryGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MainActivity.this, NewSpending.class);
                // The category is looked up at click time, so position indexes the manager's
                // current list, the same list onResume hands to the adapter.
                intent.putExtra("com.dalnomex.spendingtracker.CATEGORY_NAME", categoryManager.getCategories().get(position).getSubtitle());
                startActivity(intent);
            }
        });
        grid.setAdapter(gridAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the launcher, before the grid and the summary are refreshed in
        // this call.
        ExpenseCache.getInstance(this).archiveOld();
        // Categories created or deleted on other screens appear after returning; CategoryTest
        // relies on a pause and resume for this.
        gridAdapter.setCategories(categoryManager.getCategories());
        gridAdapter.notifyDataSetChanged();
        showSummaryAndAccounts();
    }

    private void showSummaryAndAccounts() {
        SpendingSummary summary = new SpendingSummary(this);
        // The five sums are written in this order to the first five children of the summary
        // layout, and each gets that child's tag as its label.
        String[] sums = {summary.getDailyReport(), summary.getWeeklyReport(), summary.getMonthlyReport(),
                summary.getLast7Days(), summary.getLast30Days()};
        ViewGroup summaryLines = findViewById(R.id.summary);
        for (int i = 0; i < sums.length; i++) {
            TextView line = (TextView) summaryLines.getChildAt(i);
            line.setText(line.getTag() + ": " + sums[i]);
        }

        CurrencySettings settings = CurrencySettings.getInstance(this);
        ViewGroup accountViews = findViewById(R.id.accounts);
        for (int i = 0; i < accountViews.getChildCount(); i++) {
            TextView accountView = (TextView) accountViews.getChildAt(i);
            // Each account view's tag holds the account name used for the lookup. The number of
            // child views decides how many accounts are shown.
            Category account = AccountManager.getInstance(this).getAccountByName((String) accountView.getTag());
            // An account that is not yet checked shows the initial-balance label with a question
            // mark instead of an amount.
            String balance = account.isChecked() ? ReportPeriods.formatAmount(account.getAmount(), settings)
                    : getString(R.string.initial_balance) + "?";
            accountView.setText(account.getName() + ": " + balance);
        }
    }

    public void ClickSummary(View v) {
        Intent intent = new Intent(this, DisplaySpendingsReport.class);
        // The tapped view's tag names the report period that the report screen opens with.
        intent.putExtra("period", (String) v.getTag());
        startActivity(intent);
    }

    public void ClickOpenScreen(View v) {
        // The tag holds a full activity class name, such as the ChangeCurrencyActivity tag used in
        // CurrencyTest, so each tagged view opens the class it names.
        startActivity(new Intent().setClassName(this, (String) v.getTag()));
    }

    public void ClickAccount(View v) {
        Category account = AccountManager.getInstance(this).getAccountByName((String) v.getTag());
        if (account.isChecked()) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("AccountName", account.getName());
            startActivity(intent);
        } else {
            // an account not active yet asks for its initial balance
            accountToActivate = account;
            CurrencySettings settings = CurrencySettings.getInstance(this);
            ChangeAmountDialog dialog = new ChangeAmountDialog();
            dialog.setAmountListener(this);
            Bundle args = new Bundle();
            args.putInt(dialog.KEY_TYPE, dialog.TYPE_INITIAL_BALANCE);
            args.putString(dialog.KEY_ACCOUNT_NAME, account.getName());
            // The keypad starts from 0 and shows the chosen currency's symbol at its configured
            // position.
            args.putString("amount", "0");
            args.putString("symbol", settings.getCurrencySymbol());
            args.putInt("symbol_position", settings.getSymbolPosition());
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "InitialBalance");
        }
    }

    @Override
    public void onAmountEntered(String amount) {
        // The typed amount is in the chosen currency and is converted before it is stored. With a
        // rate of 0.8, as AccountTest sets, a typed 100 is stored as 125.
        Float balance = Float.valueOf(CurrencySettings.getInstance(this).fromBaseCurrency(amount));
        AccountManager accountManager = AccountManager.getInstance(this);
        Expense initialBalance = new Expense(null, accountToActivate.getId(), DateFormatter.formatDate(new Date()),
                getString(R.string.initial_balance), balance, "", false);

        // Activation and the initial-balance income row share one transaction. If either throws,
        // endTransaction runs without setTransactionSuccessful and both writes are rolled back.
        SQLiteDatabase db = SpendingDatabase.getInstance(this).getWritableDatabase();
        db.beginTransaction();
        try {
            accountManager.activateAccount(accountToActivate, balance, db);
            IncomeStore.insertIncome(initialBalance, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // After the commit the two-argument overload is also called, then the summary and balances
        // are redrawn.
        accountManager.activateAccount(accountToActivate, balance);
        showSummaryAndAccounts();
    }

    @Override
    public void onPickerDismissed() {
    }
}
