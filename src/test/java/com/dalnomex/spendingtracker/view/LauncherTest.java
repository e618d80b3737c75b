/*
 * Robolectric tests of the main screen on a fresh install: the default category grid, summary and
 * account lines, activating an account through its initial-balance dialog, and recording a
 * spending from a category tile through NewSpending and back to the summary. A second test saves a
 * spending under an Arabic locale, restores the locale, relaunches, and checks that the stored
 * date uses Latin digits and still counts in the daily report. Both tests use AppTest helpers to
 * launch screens, find the newest dialog and type amounts into it.
 */
package com.dalnomex.spendingtracker.view;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.NewSpending;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTest {

    /**
     * Reads the text of the index-th child of the container with the given id, which must be a
     * TextView; e.g. child 0 of R.id.accounts is the Cash line and child 0 of R.id.summary is the
     * daily report line.
     */
    private static String line(MainActivity main, int id, int index) {
        return ((TextView) ((ViewGroup) main.findViewById(id)).getChildAt(index)).getText().toString();
    }

    @Test
    public void freshInstallShowsDefaultsAndRecordsFromTheGrid() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();

        RecyclerView grid = main.findViewById(R.id.category_grid);
        // A fresh install lists nine default categories, and the first tile's image carries a
        // non-zero tag.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertNotEquals(0, row(grid, 0).findViewById(R.id.image).getTag());
        assertEquals("Daily report: $0.00", line(main, R.id.summary, 0));
        assertEquals("Cash: Initial balance?", line(main, R.id.accounts, 0));

        // an inactive account asks for its initial balance
        ((ViewGroup) main.findViewById(R.id.accounts)).getChildAt(0).performClick();
        AlertDialog dialog = latestDialog();
        typeAmount(dialog, "100");
        // Entering 100 in the dialog activates Cash: its line switches from the question to the
        // balance, and the amount is also stored as an Income row whose source is 'Initial
        // balance'.
        assertEquals("Cash: $100.00", line(main, R.id.accounts, 0));
        assertTrue(AccountManager.getInstance(main).getAccountByName("Cash").isChecked());
        Cursor income = SpendingDatabase.getInstance(main).getReadableDatabase()
                .rawQuery("SELECT Amount FROM Income WHERE Source='Initial balance'", null);
        assertTrue(income.moveToFirst());
        assertEquals(100f, income.getFloat(0), 0f);

        // a tap on a category opens NewSpending for it; a spending saved there shows in the summary
        View firstCategory = grid.getChildAt(0);
        String category = ((TextView) firstCategory.findViewById(R.id.text)).getText().toString();
        firstCategory.performClick();
        NewSpending newSpending = follow(main, NewSpending.class);
        assertEquals(category, ((TextView) newSpending.findViewById(R.id.current_category)).getText().toString());
        ((EditText) newSpending.findViewById(R.id.spending_sum)).setText("12.5");
        // ClickSave is handed the account view tagged "Cash", found from the window root, and that
        // view picks the paying account; after a valid save the screen finishes.
        newSpending.ClickSave(newSpending.findViewById(R.id.listLastSpendings).getRootView().findViewWithTag("Cash"));
        assertTrue(newSpending.isFinishing());

        // Pausing and resuming main makes it redraw: the daily report now shows 12.50 and Cash
        // drops from 100 to 87.50, while Card, never activated, stays unchecked.
        controller.pause().resume();
        assertEquals("Daily report: $12.50", line(main, R.id.summary, 0));
        assertEquals("Cash: $87.50", line(main, R.id.accounts, 0));
        assertFalse(AccountManager.getInstance(main).getAccountByName("Card").isChecked());
    }

    @Test
    public void datesAreStoredWithLatinDigitsWhateverTheDeviceLanguage() throws Exception {
        Locale language = Locale.getDefault();
        // The whole save runs under the Arabic (Egypt) default locale; the finally block restores
        // the previous default so the relaunch below, and later tests, run in the original locale.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            MainActivity main = launch().get();
            ((ViewGroup) main.findViewById(R.id.accounts)).getChildAt(0).performClick();
            typeAmount(latestDialog(), "100");
            NewSpending newSpending = open(NewSpending.class, "Food");
            ((EditText) newSpending.findViewById(R.id.spending_sum)).setText("12.5");
            newSpending.ClickSave(newSpending.findViewById(R.id.listLastSpendings).getRootView().findViewWithTag("Cash"));
        } finally {
            Locale.setDefault(language);
        }

        // the user switches the device back to English
        restartApp();
        MainActivity main = launch().get();
        // After the restart the spending still counts toward the daily report, and the Income date
        // must have the yyyy/MM/dd HH:mm:ss shape; Java's \d matches only ASCII digits, so any
        // other digit set fails, and the stored string is the failure message.
        assertEquals("Daily report: $12.50", line(main, R.id.summary, 0));
        Cursor income = SpendingDatabase.getInstance(main).getReadableDatabase().rawQuery("SELECT Date FROM Income", null);
        assertTrue(income.moveToFirst());
        assertTrue(income.getString(0), income.getString(0).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
