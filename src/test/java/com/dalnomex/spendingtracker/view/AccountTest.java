/*
 * Exercises an account screen reached from the launcher. Cash and Card are first activated with
 * initial balances, then an income, a transfer from Card, a deletion and a balance adjustment are
 * checked in turn. Each check compares the balance text on screen together with the stored balance
 * of both accounts, so every change must move the view and the database in step. The second test
 * repeats this with euros at a rate of 0.8, where the amounts on screen differ from the stored
 * ones.
 */
package com.dalnomex.spendingtracker.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CountryInfo;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.view.activities.AccountActivity;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppTest {
    /**
     * The account screen under test; balances and the helpers read it, so each test sets it first.
     */
    private AccountActivity cash;

    /** Activates Cash with 100 and Card with 50 from the launcher, then opens Cash. */
    private AccountActivity openCash() {
        return openCash(launch().get());
    }

    /**
     * Both accounts are tapped while inactive, so each tap raises the initial-balance dialog. The
     * third tap, on a Cash account that is now active, starts AccountActivity, which follow then
     * opens.
     */
    private AccountActivity openCash(MainActivity main) {
        ViewGroup accounts = main.findViewById(R.id.accounts);
        accounts.getChildAt(0).performClick();
        typeAmount(latestDialog(), "100");
        accounts.getChildAt(1).performClick();
        typeAmount(latestDialog(), "50");
        accounts.getChildAt(0).performClick();
        return follow(main, AccountActivity.class);
    }

    private String balances() {
        // Ordering by name descending puts Cash before Card, since 's' sorts after 'r', which
        // gives text such as "$100.00 Cash=100.0 Card=50.0".
        Cursor c = SpendingDatabase.getInstance(cash).getReadableDatabase().rawQuery(
                "SELECT Account, Balance FROM AccountsBalance JOIN Accounts ON Accounts._id = AccountId ORDER BY Account DESC", null);
        StringBuilder text = new StringBuilder(((TextView) cash.findViewById(R.id.currentBalance)).getText());
        while (c.moveToNext()) {
            text.append(' ').append(c.getString(0)).append('=').append(c.getFloat(1));
        }
        return text.toString();
    }

    private void addIncome(String source, String amount) {
        // The source is chosen by its position in the spinner's items. The note carries the
        // amount, as in "note 20", so a selected entry can be recognised later.
        MaterialSpinner sources = cash.findViewById(R.id.select_source);
        sources.setSelectedIndex(sources.getItems().indexOf(source));
        ((EditText) cash.findViewById(R.id.incomAmount)).setText(amount);
        ((EditText) cash.findViewById(R.id.income_add_note)).setText("note " + amount);
        cash.findViewById(R.id.okNewIncome).performClick();
    }

    /** The log entry of a source, with its amount. */
    private View logEntry(String source) {
        RecyclerView log = cash.findViewById(R.id.incomsAndTransfersLog);
        // Rows are scanned from the top until one names the source; each test asks only for
        // sources it has already added.
        for (int i = 0; ; i++) {
            View row = row(log, i);
            if (((TextView) row.findViewById(R.id.log_source)).getText().toString().equals(source)) {
                return row;
            }
        }
    }

    private String logAmount(String source) {
        return ((TextView) logEntry(source).findViewById(R.id.log_amount)).getText().toString();
    }

    @Test
    public void incomesTransfersDeletesAndAdjustmentMoveBothBalances() {
        cash = openCash();
        assertEquals("$100.00 Cash=100.0 Card=50.0", balances());

        // A zero amount and an empty amount are both refused, each with its own toast, which is
        // why the toast count is two.
        addIncome("Salary", "0");
        assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast());
        addIncome("Salary", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast());
        addIncome("Salary", "30");
        assertEquals("$130.00 Cash=130.0 Card=50.0", balances());
        assertEquals("$30.00", logAmount("Salary"));

        // Card as a source is a transfer: 20 moves Cash from 130 to 150 and Card from 50 to 30.
        // The log then holds three entries: the initial balance, the salary and the transfer.
        addIncome("Card", "20");
        assertEquals("$150.00 Cash=150.0 Card=30.0", balances());
        assertEquals(3, ((RecyclerView) cash.findViewById(R.id.incomsAndTransfersLog)).getAdapter().getItemCount());

        // the transfer is selected, shown in the form and deleted
        logEntry("Card").findViewById(R.id.log_source).performClick();
        assertEquals("note 20", ((EditText) cash.findViewById(R.id.income_add_note)).getText().toString());
        assertEquals(View.VISIBLE, cash.findViewById(R.id.deleteIncome).getVisibility());
        // Deleting the transfer undoes it on both accounts.
        cash.findViewById(R.id.deleteIncome).performClick();
        ok(latestDialog());
        assertEquals("$130.00 Cash=130.0 Card=50.0", balances());

        // the initial balance can't be deleted
        logEntry("Initial balance").findViewById(R.id.log_source).performClick();
        assertEquals(View.GONE, cash.findViewById(R.id.deleteIncome).getVisibility());
        cash.findViewById(R.id.okNewIncome).performClick();

        // adjusting the balance records the difference as other income
        cash.findViewById(R.id.currentBalance).performClick();
        typeAmount(latestDialog(), "80");
        assertEquals("$80.00 Cash=80.0 Card=50.0", balances());
        assertEquals("-$50.00", logAmount("Other income"));
    }

    @Test
    public void theBalanceStaysInTheChosenCurrencyAfterEachChange() {
        MainActivity main = launch().get();
        // With euros at 0.8, amounts typed in euros are stored divided by the rate: 100 becomes
        // 125 and 50 becomes 62.5.
        CountryInfo euro = new CountryInfo(Locale.GERMANY, 1);
        euro.setRate("0.8");
        CurrencySettings.getInstance(main).savePreferences(euro);
        cash = openCash(main);
        assertEquals("€100.00 Cash=125.0 Card=62.5", balances());

        // An income of 8 euros adds 8 / 0.8 = 10 to the stored 125, giving 135.
        addIncome("Salary", "8");
        assertEquals("€108.00 Cash=135.0 Card=62.5", balances());

        // Adjusting to 40 euros stores 40 / 0.8 = 50, and the toast states the amount in euros.
        cash.findViewById(R.id.currentBalance).performClick();
        typeAmount(latestDialog(), "40");
        assertEquals("€40.00 Cash=50.0 Card=62.5", balances());
        assertEquals("Current balance adjusted to €40.00", ShadowToast.getTextOfLatestToast());
    }
}
