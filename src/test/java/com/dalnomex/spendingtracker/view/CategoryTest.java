/*
 * Checks the category screens opened from the launcher. Without premium, the create and delete
 * screens finish with result code 1 once the upgrade dialog is confirmed. Declining the import
 * prompt on the data screen keeps that screen open and starts no file picker. With the premium
 * extra set, a new category needs a name, an icon and an unused name; it then appears in the grid
 * after the launcher resumes and its icon leaves the free list. A deleted category leaves the
 * grid, and the about screen closes from its first control.
 */
package com.dalnomex.spendingtracker.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnomex.spendingtracker.AppTest;
import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.view.activities.AboutActivity;
import com.dalnomex.spendingtracker.view.activities.CreateSpendingCategory;
import com.dalnomex.spendingtracker.view.activities.DeleteSpendingCategory;
import com.dalnomex.spendingtracker.view.activities.MainActivity;
import com.dalnomex.spendingtracker.view.activities.ManageData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppTest {
    /**
     * Prefix of the activity class names held by the launcher's tagged views.
     */
    private static final String SCREENS = "com.dalnomex.spendingtracker.view.activities.";

    private static void tapScreen(MainActivity main, String screen) {
        // Screen buttons are found by their tag from the root view; this is the same tag that
        // ClickOpenScreen turns into a class name.
        main.findViewById(R.id.category_grid).getRootView().findViewWithTag(SCREENS + screen).performClick();
    }

    /** Opens a category screen from the launcher with the premium check passed, as only a test may. */
    private static <T extends android.app.Activity> T openPremium(MainActivity main, String screen, Class<T> type) {
        tapScreen(main, screen);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra is added to the intent the launcher started, before the activity is built, so
        // the screen opens past its premium check.
        intent.putExtra("create and delete category", true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int gridCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.category_grid)).getAdapter().getItemCount();
    }

    @Test
    public void anUnpaidUserGetsThePremiumDialog() {
        MainActivity main = launch().get();
        tapScreen(main, "CreateSpendingCategory");
        CreateSpendingCategory create = follow(main, CreateSpendingCategory.class);
        AlertDialog premium = latestDialog();
        assertEquals("Upgrade to premium", ((TextView) premium.findViewById(R.id.alertTitle)).getText().toString());
        ok(premium);
        // After OK on the upgrade dialog, the screen sets result code 1 and finishes.
        assertEquals(1, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());

        tapScreen(main, "DeleteSpendingCategory");
        DeleteSpendingCategory delete = follow(main, DeleteSpendingCategory.class);
        ok(latestDialog());
        assertEquals(1, shadowOf(delete).getResultCode());
        assertTrue(delete.isFinishing());

        tapScreen(main, "ManageData");
        ManageData data = follow(main, ManageData.class);
        // The import handler is called with no view. Its premium prompt is a dialog fragment,
        // found by its tag once the looper has idled.
        data.ClickImportData(null);
        idle();
        DialogFragment premiumImport = (DialogFragment) data.getSupportFragmentManager().findFragmentByTag("Premium Version For Import");
        press((AlertDialog) premiumImport.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(data.isFinishing());
        // Every intent the data screen started is drained, and none of them may be a file picker.
        for (Intent started; (started = shadowOf(data).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.getAction()));
        }
    }

    @Test
    public void aCategoryIsCreatedWithAFreeIconAndAUniqueName() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        CreateSpendingCategory create = openPremium(main, "CreateSpendingCategory", CreateSpendingCategory.class);
        // Validation runs in a fixed order: an empty name first, then a missing icon, then a name
        // already taken.
        create.ClickOkNewCategory(null);
        assertEquals("Enter a category name!", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_category)).setText("Food");
        create.ClickOkNewCategory(null);
        assertEquals("Choose an icon!", ShadowToast.getTextOfLatestToast());

        GridView icons = create.findViewById(R.id.category_icon_list);
        // The first free icon's name is kept so the grid cell and the free list can both be
        // checked afterwards.
        String icon = (String) icons.getAdapter().getItem(0);
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        create.ClickOkNewCategory(null);
        assertEquals("Category Food already exists!", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.create_category)).setText("Pets");
        create.ClickOkNewCategory(null);
        assertTrue(create.isFinishing());
        // Pausing and resuming the launcher runs onResume, which reloads the grid. The count of 10
        // is the 9 categories of a fresh install, as the deletion test's 8 shows, plus Pets.
        controller.pause().resume();
        assertEquals(10, gridCount(main));
        int position = CategoryManager.getInstance(main).getCategoryNames().indexOf("Pets");
        View cell = row((RecyclerView) main.findViewById(R.id.category_grid), position);
        assertEquals("Pets", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        // The cell's image tag holds the drawable id that the icon's name resolves to.
        assertEquals(main.getResources().getIdentifier(icon, "drawable", main.getPackageName()),
                ((ImageView) cell.findViewById(R.id.image)).getTag());
        assertFalse(CategoryManager.getInstance(main).getAvailableIcons().contains(icon));
    }

    @Test
    public void aSelectedCategoryIsDeletedAndFreesItsIcon() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        DeleteSpendingCategory delete = openPremium(main, "DeleteSpendingCategory", DeleteSpendingCategory.class);
        delete.ClickDeleteCategory(null);
        assertEquals("Select a category!", ShadowToast.getTextOfLatestToast());

        ListView list = delete.findViewById(R.id.category_icon_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The label is read from a fresh view of the same position, to know which name must
        // disappear.
        String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString();
        delete.ClickDeleteCategory(null);
        assertTrue(delete.isFinishing());
        controller.pause().resume();
        // One of the 9 starting categories is gone, and the free icons are counted at 8.
        assertEquals(8, gridCount(main));
        assertFalse(CategoryManager.getInstance(main).getCategoryNames().contains(name));
        assertEquals(8, CategoryManager.getInstance(main).getAvailableIcons().size());
    }

    @Test
    public void aboutOpensAndItsBackKeyCloses() {
        MainActivity main = launch().get();
        tapScreen(main, "AboutActivity");
        AboutActivity about = follow(main, AboutActivity.class);
        ((android.view.ViewGroup) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }
}
