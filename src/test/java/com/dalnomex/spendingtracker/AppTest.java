package com.dalnomex.spendingtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.AppPreferences;
import com.dalnomex.spendingtracker.data.ButtonAmountManager;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.view.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test on a fresh install: the app's singletons are dropped with the previous test's data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        restartApp();
        // a device has an id of its own; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2a8c1d9e3b7a64");
    }

    /** Drops the app's singletons, as a restart of the app does; the stored data stays. */
    protected static void restartApp() throws Exception {
        // Each class must declare a static field named exactly "instance", or getDeclaredField
        // throws. Clearing it makes the next getInstance build a new one.
        Class<?>[] singletons = {SpendingDatabase.class, AccountManager.class, CategoryManager.class,
                CurrencySettings.class, ExpenseCache.class, ButtonAmountManager.class, AppPreferences.class};
        for (Class<?> singleton : singletons) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts the app from its launcher, as a user does. */
    protected static ActivityController<MainActivity> launch() {
        // setup runs create, start and resume, so onResume has drawn the summary and accounts.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens NewSpending for a category, as a tap on the category grid does. */
    protected static <T extends Activity> T open(Class<T> screen, String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("com.dalnomex.spendingtracker.CATEGORY_NAME", category);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given activity started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue. If nothing was started, next
        // is null and this throws.
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void idle() {
        // Runs tasks posted to the main looper so dialogs and fragments are shown before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) dialog;
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void ok(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The row at the given position of a list, laid out as the screen shows it. */
    protected static View row(RecyclerView list, int position) {
        idle();
        // A fixed 480x4000 size forces the RecyclerView to lay out its rows. A row below 4000
        // pixels is not laid out and comes back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Types an amount on the keypad of ChangeAmountDialog, then confirms it. */
    protected static void typeAmount(AlertDialog dialog, String amount) {
        // Each character presses every keypad button with that exact text. A character with no
        // button is skipped without error.
        TableLayout keypad = dialog.findViewById(R.id.amount_picker);
        for (char key : amount.toCharArray()) {
            for (int row = 0; row < keypad.getChildCount(); row++) {
                TableRow keys = (TableRow) keypad.getChildAt(row);
                for (int col = 0; col < keys.getChildCount(); col++) {
                    View button = keys.getChildAt(col);
                    if (button instanceof Button && ((Button) button).getText().toString().equals(String.valueOf(key))) {
                        button.performClick();
                    }
                }
            }
        }
        ok(dialog);
    }
}
