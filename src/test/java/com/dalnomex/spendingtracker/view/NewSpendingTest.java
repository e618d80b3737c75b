/*
 * Robolectric tests of the NewSpending screen, each reached from the main screen after activating
 * Card with 50 and tapping the first category tile. They cover quick-amount buttons, the date and
 * time picker, tags and a note, saving to an account and the balance change that follows, the
 * refusal of invalid amounts and of a fourth tag, and quick amounts edited for one category or for
 * all, which must survive a restart. The last test edits and deletes a saved spending from the
 * recent list. Results are read back from the Spendings table through spendings() and from
 * AccountManager balances.
 */
package com.dalnomex.spendingtracker.view;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.NewSpending;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewSpendingTest extends AppTest {

    /** Launches the app, activates Card with 50 and opens the first category. */
    private NewSpending openCategory() {
        MainActivity main = launch().get();
        ((ViewGroup) main.findViewById(R.id.accounts)).getChildAt(1).performClick();
        typeAmount(latestDialog(), "50");
        ((RecyclerView) main.findViewById(R.id.category_grid)).getChildAt(0).performClick();
        return follow(main, NewSpending.class);
    }

    private static Cursor spendings(NewSpending screen) {
        Cursor c = SpendingDatabase.getInstance(screen).getReadableDatabase().rawQuery(
                "SELECT Date, Category, Sum, Note, Tag1, Tag2, Tag3, AccountId FROM Spendings", null);
        // The cursor is left on the first row, and callers read columns by index (0 is Date, 7 is
        // AccountId); each call runs a fresh query, so it sees the latest write.
        c.moveToFirst();
        return c;
    }

    @Test
    public void recordsASpendingWithQuickAmountsDateTagsAndNote() {
        NewSpending screen = openCategory();
        String category = ((TextView) screen.findViewById(R.id.current_category)).getText().toString();
        screen.findViewById(R.id.button3).performClick();
        screen.findViewById(R.id.button4).performClick();
        // The quick amounts of button3 and button4 add up in the field to 15.
        assertEquals("15", ((EditText) screen.findViewById(R.id.spending_sum)).getText().toString());

        screen.findViewById(R.id.new_spending_date).performClick();
        AlertDialog picker = latestDialog();
        ((DatePicker) picker.findViewById(R.id.spending_date)).updateDate(2026, 0, 20);
        ((TimePicker) picker.findViewById(R.id.spending_time)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.spending_time)).setMinute(30);
        ok(picker);

        screen.ClickAddTag(null);
        AlertDialog tags = latestDialog();
        ((EditText) tags.findViewById(R.id.enter_tag)).setText("food lunch");
        ok(tags);
        screen.ClickAddNote(null);
        AlertDialog note = latestDialog();
        ((EditText) note.findViewById(R.id.add_note)).setText("with Ann");
        ok(note);

        long card = AccountManager.getInstance(screen).getAccountByName("Card").getId();
        // The paying account is chosen by the view tagged with its name, and saving 15 on Card
        // leaves 50 - 15 = 35.
        screen.ClickSave(screen.getWindow().getDecorView().findViewWithTag("Card"));
        Cursor row = spendings(screen);
        assertEquals(1, row.getCount());
        assertEquals("2026/01/20 09:30", row.getString(0).substring(0, 16));
        assertEquals(category, row.getString(1));
        assertEquals(15f, row.getFloat(2), 0f);
        assertEquals("with Ann", row.getString(3));
        assertEquals("food", row.getString(4));
        assertEquals("lunch", row.getString(5));
        assertEquals("", row.getString(6));
        assertEquals(card, row.getLong(7));
        assertEquals(35f, AccountManager.getInstance(screen).getAccountByName("Card").getAmount(), 0f);
    }

    @Test
    public void aZeroAmountAndAFourthTagAreRefused() {
        NewSpending screen = openCategory();
        // With no amount typed, save shows "Invalid value!", keeps the screen open and writes
        // nothing; a lone "." is refused the same way.
        screen.ClickSave(screen.getWindow().getDecorView().findViewWithTag("Cash"));
        assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, spendings(screen).getCount());
        ((EditText) screen.findViewById(R.id.spending_sum)).setText(".");
        screen.ClickSave(screen.getWindow().getDecorView().findViewWithTag("Cash"));
        assertFalse(screen.isFinishing());
        // With "." in the field, the 0.5 quick amount yields "0.5".
        screen.findViewById(R.id.button1).performClick();
        assertEquals("0.5", ((EditText) screen.findViewById(R.id.spending_sum)).getText().toString());

        screen.ClickAddTag(null);
        AlertDialog tags = latestDialog();
        ((EditText) tags.findViewById(R.id.enter_tag)).setText("a b c d");
        ok(tags);
        RecyclerView tagList = screen.findViewById(R.id.tags_layout);
        assertEquals(3, tagList.getAdapter().getItemCount());
        screen.ClickAddTag(null);
        assertEquals("You can add a new tag only after you remove one of the existing tags.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        row(tagList, 0).findViewById(R.id.remove_tag).performClick();
        assertEquals(2, tagList.getAdapter().getItemCount());
    }

    @Test
    public void aQuickAmountIsSetForTheCategoryOrForAllAndKept() throws Exception {
        NewSpending screen = openCategory();
        String category = ((TextView) screen.findViewById(R.id.current_category)).getText().toString();
        Button button = screen.findViewById(R.id.button1);
        assertEquals("$0.50", button.getText().toString());

        // A long click edits a button's quick amount, and by default the new amount applies to
        // this category only; a whole amount shows without decimals ($7), others with two
        // ($10.05).
        button.performLongClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.buttonAmount)).setText("7");
        ok(dialog);
        assertEquals("$7", button.getText().toString());
        // A tap on the button puts its quick amount into the field.
        button.performClick();
        assertEquals("7", ((EditText) screen.findViewById(R.id.spending_sum)).getText().toString());

        screen.findViewById(R.id.button3).performLongClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.buttonAmount)).setText("10.05");
        ok(dialog);
        assertEquals("$10.05", ((Button) screen.findViewById(R.id.button3)).getText().toString());

        screen.findViewById(R.id.button2).performLongClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.buttonAmount)).setText("3");
        ((RadioButton) dialog.findViewById(R.id.allCategories)).setChecked(true);
        // Checking allCategories applies 3 to button2 in every category.
        ok(dialog);

        // after a restart: this category keeps its own amount, every category has the one set for all
        restartApp();
        NewSpending again = open(NewSpending.class, category);
        assertEquals("$7", ((Button) again.findViewById(R.id.button1)).getText().toString());
        assertEquals("$3", ((Button) again.findViewById(R.id.button2)).getText().toString());
        assertEquals("$10.05", ((Button) again.findViewById(R.id.button3)).getText().toString());
        // Travel keeps the default $0.50 on button1 but shows the all-category $3 on button2.
        NewSpending other = open(NewSpending.class, "Travel");
        assertEquals("$0.50", ((Button) other.findViewById(R.id.button1)).getText().toString());
        assertEquals("$3", ((Button) other.findViewById(R.id.button2)).getText().toString());
    }

    @Test
    public void theRecentSpendingsAreEditedAndDeleted() {
        NewSpending screen = openCategory();
        ((EditText) screen.findViewById(R.id.spending_sum)).setText("15");
        screen.ClickSave(screen.getWindow().getDecorView().findViewWithTag("Card"));
        String category = ((TextView) screen.findViewById(R.id.current_category)).getText().toString();
        // Reopening the screen for the same category lists the saved spending of 15 in the recent
        // list.
        screen = open(NewSpending.class, category);
        RecyclerView list = screen.findViewById(R.id.listLastSpendings);
        View row = row(list, 0);
        assertEquals("$15.00", ((TextView) row.findViewById(R.id.spending_date_sum)).getText().toString());

        row.findViewById(R.id.expand_details).performClick();
        // The row is looked up again after each change instead of reusing the earlier view.
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.spending_details).getVisibility());

        row.findViewById(R.id.spending_date).performClick();
        AlertDialog picker = latestDialog();
        ((DatePicker) picker.findViewById(R.id.spending_date)).updateDate(2025, 11, 24);
        ok(picker);
        assertEquals("2025/12/24", spendings(screen).getString(0).substring(0, 10));

        row(list, 0).findViewById(R.id.spending_date_sum).performClick();
        // Changing the amount from 15 to 20 lowers Card by the difference, 35 - 5 = 30.
        typeAmount(latestDialog(), "20");
        assertEquals(20f, spendings(screen).getFloat(2), 0f);
        assertEquals(30f, AccountManager.getInstance(screen).getAccountByName("Card").getAmount(), 0f);
        assertEquals("$20.00", ((TextView) row(list, 0).findViewById(R.id.spending_date_sum)).getText().toString());

        row(list, 0).findViewById(R.id.edit_note).performClick();
        AlertDialog note = latestDialog();
        ((EditText) note.findViewById(R.id.add_note)).setText("gift");
        ok(note);
        row(list, 0).findViewById(R.id.edit_tags).performClick();
        AlertDialog tags = latestDialog();
        ((EditText) tags.findViewById(R.id.enter_tag)).setText("xmas");
        ok(tags);
        assertEquals("gift", spendings(screen).getString(3));
        assertEquals("xmas", spendings(screen).getString(4));
        row = row(list, 0);
        assertEquals("gift", ((TextView) row.findViewById(R.id.edit_note)).getText().toString());
        // The tag line shows "xmas " with a trailing space.
        assertEquals("xmas ", ((TextView) row.findViewById(R.id.edit_tags)).getText().toString());

        // Deleting the spending refunds its 20, which returns Card to 50, and empties the list.
        row.findViewById(R.id.delete_spending).performClick();
        ok(latestDialog());
        assertEquals(0, spendings(screen).getCount());
        assertEquals(50f, AccountManager.getInstance(screen).getAccountByName("Card").getAmount(), 0f);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
