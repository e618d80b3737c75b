/*
 * Lists per-category spending totals for a report and lets the user toggle categories on and off.
 * loadCategories fills the items from a cursor of Category and TotalSum rows. It then adds
 * zero-sum items for selected categories missing from the cursor, so every selected category is
 * listed. Selection lives in selectedCategories and is shared by two code paths. Binding paints a
 * selected row in the category colour and its icon in the accent colour, and swaps the two for an
 * unselected row. The holder's click handler flips the selection, repaints the row directly and
 * reports the toggle to a CategoryCheckListener. loadCategories does not notify the adapter, so
 * callers must trigger the rebind.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.CategoryManager;
import com.dalnomex.spendingtracker.model.ColorAssigner;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Transaction;

import java.util.ArrayList;
import java.util.Iterator;

public class ReportCategoryAdapter extends RecyclerView.Adapter<ReportCategoryAdapter.CategoryViewHolder> {

    /**
     * Colour for the sum text; 0 means unset, which keeps the layout's own colour.
     */
    int textColor;
    ColorAssigner colorMap;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Transaction> items;
    private ArrayList<String> selectedCategories;
    private int layoutRes;
    private int backgroundColor;
    private int accentColor;
    /**
     * Formatted zero amount. Rows are recognised as zero-sum placeholders by comparing their
     * displayed sum text with this string.
     */
    private String zeroSum;

    public ReportCategoryAdapter(Context context, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = layoutRes;
        this.items = new ArrayList<>();
        this.selectedCategories = new ArrayList<>();

        // Per-category colours come from the CategoryManager palette and are used for both row
        // backgrounds and icon tints.
        colorMap = CategoryManager.getInstance(context).colorPalette;

        backgroundColor = ContextCompat.getColor(this.context.getApplicationContext(), R.color.colorListTransp);
        accentColor = ContextCompat.getColor(this.context.getApplicationContext(), R.color.secondary_text);
        // Computed once here, so it matches the text of zero rows only while the currency
        // formatting stays as it was at construction.
        this.zeroSum = CurrencySettings.getInstance(this.context).formatCurrency(Float.valueOf(0));
    }

    /**
     * Returns the live list, so any change the caller makes alters this adapter's selection.
     */
    public ArrayList<String> getSelectedCategories() {
        return selectedCategories;
    }

    public void setSelectedCategories(ArrayList<String> selected) {
        // Stores a shallow copy, so later changes to the caller's list do not affect the
        // selection.
        selectedCategories = (ArrayList<String>) selected.clone();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) { textColor = color; }

    /**
     * The selection should be set before this call, since placeholder rows are built from it. The
     * cursor must provide "Category" and "TotalSum" columns; it is left on its last row and not
     * closed here.
     */
    public void loadCategories(Cursor catSumList){

        // Drop the previous items
        items.clear();

        String category = "";
        String sum = "";
        CurrencySettings settings = CurrencySettings.getInstance(context);
        ArrayList<String> availableCategories = new ArrayList<>();

        // An empty cursor skips the loop, leaving only zero-sum placeholders for the selected
        // categories.
        if(catSumList.getCount() != 0) {

            catSumList.moveToFirst();

            do {
                // One item per category with its formatted total sum
                category = catSumList.getString(catSumList.getColumnIndex("Category"));
                sum = settings.formatCurrency(Float.valueOf(settings.toBaseCurrency(catSumList.getString(catSumList.getColumnIndex("TotalSum")))));
                Transaction spItem= new Transaction(category, sum);
                items.add(spItem);
                availableCategories.add(category);
            } while (catSumList.moveToNext());
        }

        // The categories that remain as not available will consequently have a zero total sum
        for(String unavailable: selectedCategories) {
            // Example: with Food and Rent selected and a cursor holding only Food, items become
            // Food with its total followed by Rent with zeroSum.
            if(!availableCategories.contains(unavailable)) {
                items.add(new Transaction(unavailable, zeroSum));
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(layoutRes, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        Transaction item = items.get(position);

        String category = item.getCategory();
        String totalSum = item.getSum();

        holder.name.setText(category);
        holder.sum.setText(totalSum);
        // Because 0 is the unset marker, a colour whose int value is 0 is never applied.
        if(textColor != 0) {
            holder.sum.setTextColor(textColor);
        }


        // Selection membership is matched by category name, so the colours invert for selected
        // rows.
        if(selectedCategories.contains(category)) {
            holder.itemView.setBackgroundColor(colorMap.getColor(category));
            holder.icon.setColorFilter(accentColor);
        } else {
            holder.itemView.setBackgroundColor(backgroundColor);
            holder.icon.setColorFilter(colorMap.getColor(category));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSelection() {
        selectedCategories.clear();
    }

    private CategoryCheckListener listener;

    public void setListener(CategoryCheckListener listener){this.listener = listener;}

    public interface CategoryCheckListener {
        /**
         * hasZeroSum tells the receiver the row was a placeholder, which a deselect may just have
         * removed from the items.
         */
        void onCategoryToggled(String category, boolean hasZeroSum);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView sum;
        public ImageView icon;

        public CategoryViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.text);
            sum = (TextView) view.findViewById(R.id.spending_sum);
            icon = (ImageView) view.findViewById(R.id.showBarChart);

            // Both the row and the icon are clickable; onClick normalises either one to the row
            // view.
            view.setOnClickListener(this);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            TextView nameTV;
            TextView sumTV;
            ImageView imageIcon;

            // When the icon is clicked, its parent is treated as the row, so the name and sum
            // lookups below only work while the icon is a direct child of the row layout.
            if(v.getId() == R.id.showBarChart) {
                imageIcon = (ImageView) v;
                v = (View) v.getParent();
            }else {
                imageIcon = (ImageView) v.findViewById(R.id.showBarChart);
            }

            nameTV = (TextView) v.findViewById(R.id.text);
            sumTV = (TextView) v.findViewById((R.id.spending_sum));

            // The category is identified by its displayed text, not by adapter position.
            String text = nameTV.getText().toString();
            String sum = sumTV.getText().toString();

            if (selectedCategories.contains(text)) {
                // Set color to standard
                imageIcon.setColorFilter(colorMap.getColor(text));
                // Set background to the unselected list color
                v.setBackgroundColor(backgroundColor);
                // Deselect the category
                selectedCategories.remove(text);
                // A category with a zero sum is only listed while selected, so remove it
                if(sum.equals(zeroSum)) {
                    // Finds the first item whose category matches and removes it. The adapter is
                    // not notified here, so the list stays as drawn until someone rebinds.
                    Transaction itemToRemove = null;
                    boolean found = false;
                    for(Iterator<Transaction> it = items.iterator(); it.hasNext() && !found;) {
                        itemToRemove = it.next();
                        if (itemToRemove.getCategory().equals(text)) {
                            found = true;
                        }
                    }
                    if(found) {
                        items.remove(itemToRemove);
                    }
                }
            } else {
                // Selecting only recolours the row; no item is added, because the category is
                // already listed.
                selectedCategories.add(text);
                imageIcon.setColorFilter(accentColor);
                v.setBackgroundColor(colorMap.getColor(text));
            }

            if(listener != null) {
                listener.onCategoryToggled(text, sum.equals(zeroSum));
            }
        }
    }
}
