/*
 * Lets the user create a spending category by typing a name and picking an icon, both shown live
 * in a preview. The name field mirrors its text into namePreview, a grid tap stores the chosen
 * icon and tints the preview with the next palette color, and ClickOkNewCategory validates the
 * preview text and icon before adding the category and returning RESULT_OK. Unless the default
 * country is "IN" or the launching intent sets the "create and delete category" extra, a premium
 * dialog opens first, and closing it in any way ends the activity.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Label;
import com.dalnomex.spendingtracker.view.adapters.IconAdapter;

public class CreateSpendingCategory extends AppCompatActivity {

    private CategoryManager categoryManager;

    private ImageView iconPreview;
    private TextView namePreview;
    private EditText nameInput;

    /**
     * Drawable resource of the chosen icon; 0 until a grid item is tapped, which
     * ClickOkNewCategory treats as no icon chosen.
     */
    private int selectedIconRes;
    /**
     * Adapter item for the chosen icon, passed to addCategory as the icon name.
     */
    private String selectedIconName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_spending_category);

        categoryManager = CategoryManager.getInstance(this);

        iconPreview = (ImageView) findViewById(R.id.image);
        namePreview = (TextView) findViewById(R.id.text);
        nameInput = (EditText) findViewById(R.id.create_category);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Setting black on every change undoes the red that a duplicate name sets.
                namePreview.setText(s.toString());
                namePreview.setTextColor(Color.BLACK);
            }
        });
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Copies the field's text and current color into the preview; returning false lets
                // the EditText still handle the key.
                EditText edit = (EditText) v;
                namePreview.setText(edit.getText());
                namePreview.setTextColor(edit.getCurrentTextColor());
                return false;
            }
        });

        GridView iconGrid = (GridView) findViewById(R.id.category_icon_list);
        iconGrid.setAdapter(new IconAdapter(this, R.layout.category_icon_view, categoryManager.getAvailableIcons()));
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                // The icon's ImageView tag is expected to hold its Integer resource id.
                selectedIconRes = (Integer) imageView.getTag();
                iconPreview.setImageResource(selectedIconRes);
                // Each tap takes a new color from the palette, so tapping the same icon again can
                // change its tint.
                iconPreview.setColorFilter(categoryManager.colorPalette.nextColor());
                selectedIconName = (String) parent.getAdapter().getItem(position);
            }
        });


        CurrencySettings settings = CurrencySettings.getInstance(this);
        if (!settings.getDefaultCountry().equals("IN") && !getIntent().getBooleanExtra("create and delete category", false)) showPremiumDialog();

    }

    public void ClickOkNewCategory(View view) {

        // Reads the preview label rather than the input; the listeners keep both holding the same
        // text.
        String enteredCategory = namePreview.getText().toString();
        if (enteredCategory.isEmpty()) {
            Toast.makeText(this, R.string.enter_category_name_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedIconRes == 0) {//if no icon was selected
            Toast.makeText(this, R.string.choose_icon_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Exact, case-sensitive comparison on subtitle, so "Food" and "food" count as different; a
        // match turns the preview red until the next edit.
        for (Label category: categoryManager.getCategories()) {//if category with given name already exists
            if (category.getSubtitle().equals(enteredCategory)) {
                Toast.makeText(this, getResources().getText(R.string.new_cat_name) + enteredCategory + getResources().getText(R.string.already_exists), Toast.LENGTH_SHORT).show();
                namePreview.setTextColor(Color.RED);
                return;
            }
        }

        categoryManager.addCategory(selectedIconName, enteredCategory);
        setResult(RESULT_OK);
        finish();
    }

    public void ClickCancelCreate(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.enable_premium_msg).setTitle(R.string.upgrade_to_premium);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // RESULT_FIRST_USER lets the caller tell this choice apart from OK and cancel.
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
        // Set after show, yet it covers every later close, OK and Cancel included, so the activity
        // never stays open behind this dialog; Cancel leaves the default RESULT_CANCELED.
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
