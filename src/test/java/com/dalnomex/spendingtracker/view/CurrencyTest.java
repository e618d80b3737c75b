/*
 * Checks switching currency from the launcher. Picking a currency opens a rate dialog that
 * suggests a rate, can swap its direction, and enables OK only for an accepted rate. The accepted
 * rate is kept in the settings and in the database. Spending is stored in the base currency and
 * shown in the chosen one, so switching back to USD shows the stored value. Quick amount buttons
 * on the spending screen follow the chosen currency.
 */
package com.dalnomex.spendingtracker.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CountryInfo;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.view.activities.ChangeCurrencyActivity;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.NewSpending;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CurrencyTest extends AppTest {
    private MainActivity main;

    /** Opens the currency list from the launcher and taps the currency with the given code. */
    private ChangeCurrencyActivity pick(String code) {
        // The currency screen is opened from the launcher's tagged view each time, then the row
        // with the matching code is clicked; an unknown code fails the test.
        main.findViewById(R.id.category_grid).getRootView().findViewWithTag(
                "com.dalnomex.spendingtracker.view.activities.ChangeCurrencyActivity").performClick();
        ChangeCurrencyActivity screen = follow(main, ChangeCurrencyActivity.class);
        ListView list = screen.findViewById(R.id.listCurrencies);
        for (int i = 0; i < list.getCount(); i++) {
            if (((CountryInfo) list.getItemAtPosition(i)).getCurrencyCode().equals(code)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return screen;
            }
        }
        throw new AssertionError(code + " not offered");
    }

    private static String rate(AlertDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.rate)).getText().toString();
    }

    private String firstRowSum(String category) {
        NewSpending screen = open(NewSpending.class, category);
        return ((TextView) row((RecyclerView) screen.findViewById(R.id.listLastSpendings), 0)
                .findViewById(R.id.spending_date_sum)).getText().toString();
    }

    @Test
    public void aSecondCurrencyIsEnteredAndShownWithItsRate() {
        main = launch().get();
        ListView list = pickList();
        // The currency list starts with USD.
        assertEquals("USD", ((CountryInfo) list.getItemAtPosition(0)).getCurrencyCode());

        pick("EUR");
        AlertDialog dialog = latestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.855", rate(dialog));
        // Swapping shows the inverse rate with four decimals: 1 / 0.855 = 1.16959… is shown as
        // 1.1695, and swapping back gives 1 / 1.1695 = 0.85507…, shown as 0.8550.
        View swap = ((ViewGroup) dialog.findViewById(R.id.rate_view)).getChildAt(1);
        swap.performClick();
        assertEquals("1.1695", rate(dialog));
        assertEquals("EUR", ((TextView) dialog.findViewById(R.id.left_currency)).getText().toString());
        swap.performClick();
        assertEquals("0.8550", rate(dialog));

        ((EditText) dialog.findViewById(R.id.rate)).setText("");
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.rate)).setText("0");
        assertFalse(ok.isEnabled());
        // a zero rate has no inverse: the swap keeps it, and a lone point is no rate yet
        swap.performClick();
        assertEquals("0", rate(dialog));
        swap.performClick();
        ((EditText) dialog.findViewById(R.id.rate)).setText(".");
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.rate)).setText("100000");
        assertFalse(ok.isEnabled());
        assertEquals("Invalid rate!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.rate)).setText("0.8");
        assertTrue(ok.isEnabled());
        ok(dialog);
        CurrencySettings settings = CurrencySettings.getInstance(main);
        assertEquals("EUR", settings.getCurrencyCode());
        assertEquals("0.8", settings.getRate());
        assertEquals("0.8", SpendingDatabase.getInstance(main).getExchangeRate("EUR"));

        // 10 EUR is stored as 12.5 USD and shown as 10 EUR, then as 12.50 USD back in the default currency
        NewSpending record = open(NewSpending.class, "Food");
        assertEquals("€0.50", ((Button) record.findViewById(R.id.button1)).getText().toString());
        ((EditText) record.findViewById(R.id.spending_sum)).setText("10");
        // ClickSave receives the decor view's child tagged Cash, as a tap on that button would.
        record.ClickSave(record.getWindow().getDecorView().findViewWithTag("Cash"));
        assertEquals("€10.00", firstRowSum("Food"));
        pick("USD");
        assertEquals("1", settings.getRate());
        assertEquals("$12.50", firstRowSum("Food"));

        // the stored rate comes back; a currency with no stored rate takes the bundled one
        pick("EUR");
        assertEquals("0.8", rate(latestDialog()));
        assertEquals("154.0", settings.lookupRate("JPY"));
    }

    @Test
    public void theQuickAmountsFollowTheCurrencyMultiplier() {
        main = launch().get();
        pick("JPY");
        AlertDialog dialog = latestDialog();
        assertEquals("154.0", rate(dialog));
        ok(dialog);
        NewSpending record = open(NewSpending.class, "Food");
        // substring(1) drops the one-character symbol; the first quick button reads 50 in yen
        // where it reads 0.50 in euros.
        assertEquals("50", ((Button) record.findViewById(R.id.button1)).getText().toString().substring(1));
    }

    /**
     * Opens the currency list without picking anything, so its first entry can be checked.
     */
    private ListView pickList() {
        main.findViewById(R.id.category_grid).getRootView().findViewWithTag(
                "com.dalnomex.spendingtracker.view.activities.ChangeCurrencyActivity").performClick();
        return follow(main, ChangeCurrencyActivity.class).findViewById(R.id.listCurrencies);
    }
}
