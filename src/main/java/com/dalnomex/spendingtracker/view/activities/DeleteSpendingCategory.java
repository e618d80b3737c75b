/*
 * Lists the existing spending categories, lets the user select one by tapping it, and deletes it
 * through CategoryManager when ClickDeleteCategory runs, returning RESULT_OK. A tap stores the
 * Label in selectedCategory and names it in the prompt; deleting without a selection only shows a
 * toast. The same premium dialog as category creation appears unless the default country is "IN"
 * or the intent carries the "create and delete category" extra, and any close of it finishes the
 * activity.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Label;
import com.dalnomex.spendingtracker.view.adapters.CategoryAdapter;

public class DeleteSpendingCategory extends AppCompatActivity {

    CategoryManager categoryManager;
    TextView deletePrompt;
    ListView categoryList;
    CategoryAdapter categoryAdapter;
    /**
     * Null until a row is tapped; each tap replaces it.
     */
    Label selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_spending_category);

        categoryManager = CategoryManager.getInstance(this);

        deletePrompt = (TextView) findViewById(R.id.delete_category_text);

        categoryList = (ListView) findViewById(R.id.category_icon_list);
        categoryAdapter = new CategoryAdapter(this, R.layout.category_grid_icon_view, categoryManager.getCategories());
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCategory = (Label) parent.getAdapter().getItem(position);
                deletePrompt.setText(getResources().getString(R.string.delete)  + " \"" + selectedCategory.getSubtitle() + "\"");
            }
        });

        CurrencySettings settings = CurrencySettings.getInstance(this);
        if (!settings.getDefaultCountry().equals("IN") && !getIntent().getBooleanExtra("create and delete category", false)) showPremiumDialog();
    }

    public void ClickDeleteCategory(View view) {
        if (selectedCategory == null) {
            Toast.makeText(this, R.string.select_category, Toast.LENGTH_SHORT).show();
            return;
        }
        categoryManager.removeCategory(selectedCategory);
        Toast.makeText(this, getResources().getString(R.string.delete) + " " + selectedCategory.getSubtitle() + "!", Toast.LENGTH_SHORT).show();
        // Set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Finishes without setResult, so the caller gets the default RESULT_CANCELED.
     */
    public void ClickCancelDelete(View view) {
        finish();
    }

    void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.enable_premium_msg).setTitle(R.string.upgrade_to_premium);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // RESULT_FIRST_USER lets the caller tell the upgrade choice apart from OK and
                // cancel.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Fires on OK, Cancel or back alike, so the activity closes whenever the dialog does.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    public void ClickBackKey(View view) {
        finish();
    }
}
