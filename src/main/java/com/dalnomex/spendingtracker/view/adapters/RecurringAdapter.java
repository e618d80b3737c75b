/*
 * Shows recurring expenses in a RecyclerView. Each row gives the category, first date and amount,
 * plus an expandable details area for tags, note and repeat option. setRecurrings sorts the
 * incoming list newest first, clears the expanded set and rebinds everything. onBindViewHolder
 * then reformats each stored date for the configured locale and converts each sum through
 * CurrencySettings. Which rows are expanded is kept in the public expandedPositions list, which
 * callers change before rebinding. Those positions refer to the current sorted order, so they are
 * dropped whenever a new list arrives.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.view.widgets.AddTagEditor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RecurringAdapter extends RecyclerView.Adapter<RecurringAdapter.RecurringViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Adapter positions of rows whose details are shown. onBindViewHolder reads it, and
     * setRecurrings empties it because positions from an older list would point at different
     * items.
     */
    public ArrayList<Integer> expandedPositions;
    private ArrayList<RecurringExpense> recurrings;
    /**
     * Shared currency and locale settings, used for both date formatting and amount conversion.
     */
    private CurrencySettings settings;

    /**
     * Layout inflated for every row; it must contain all the ids looked up in RecurringViewHolder.
     */
    private int layoutRes;

    public RecurringAdapter(Context context, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = layoutRes;
        this.recurrings = new ArrayList<>();
        this.expandedPositions = new ArrayList<>();
        this.settings = CurrencySettings.getInstance(this.context);
    }

    /**
     * Returns null when pos is at or past the end of the list; only this upper bound is checked.
     */
    public RecurringExpense getRecurring (int pos) {
        RecurringExpense recItem = null;
        if(recurrings.size() > pos) {
            recItem = recurrings.get(pos);
        }
        return recItem;
    }

    @Override
    public RecurringAdapter.RecurringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(layoutRes, parent, false);
        return new RecurringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecurringAdapter.RecurringViewHolder holder, int position) {

        RecurringExpense item = recurrings.get(position);

        String category = item.getCategory();
        String firstDate = item.getDate();
        String totalSum = item.getSum();
        String notes;
        String tags;
        String recurrencyType;

        // Stored dates are parsed with this fixed pattern and re-formatted with the locale's short
        // date-time pattern. If parsing fails, the stack trace is printed and the raw stored
        // string is shown unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date myDate = sdf.parse(firstDate);
            // The locale comes from the settings' language and country, not from the device
            // default.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale(settings.getDefaultLanguage(), settings.getDefaultCountry()));
            String format = ((SimpleDateFormat) df).toPattern();
            SimpleDateFormat myFormat = new SimpleDateFormat(format);
            firstDate = myFormat.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.name.setText(category);
        holder.firstDate.setText(firstDate);
        holder.firstDate.setBackgroundResource(R.color.colorTransp);

        // The stored sum string is converted to the base currency, then parsed by Float.valueOf,
        // which throws NumberFormatException on non-numeric text, and then formatted.
        totalSum = settings.toBaseCurrency(totalSum);
        totalSum = settings.formatCurrency(Float.valueOf(totalSum));
        holder.amount.setText(totalSum);
        holder.amount.setBackgroundResource(R.color.colorTransp);


        // Holders are recycled, so both branches set every details view explicitly; otherwise a
        // reused holder would keep the previous row's expanded or collapsed look.
        if(expandedPositions.contains(position)) {

            holder.expandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
            //TAGS
            tags = item.getTagsText();
            //NOTES
            notes = item.getNote();

            if(!tags.equals("")){
                // A width of 0 with weight 1 makes the tag editor take the remaining horizontal
                // space of its LinearLayout row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                params.gravity = Gravity.CENTER;
                holder.tagsEditor.setLayoutParams(params);
                holder.tagsEditor.setText(tags);
                // The range 0 to length-1 makes the whole text get styled as tags.
                holder.tagsEditor.formatTags(0, tags.length()-1);
                holder.tagsEditor.setVisibility(View.VISIBLE);
                holder.tagIcon.setVisibility(View.VISIBLE);
            }else {
                holder.tagsEditor.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);
            }

            if(!notes.equals("")){
                holder.note.setText(notes);
                holder.note.setVisibility(View.VISIBLE);
                holder.noteIcon.setVisibility(View.VISIBLE);
            }else {
                holder.note.setVisibility(View.GONE);
                holder.noteIcon.setVisibility(View.GONE);
            }

            // The first details row is hidden when neither note nor tags are shown, so an expanded
            // item never shows an empty row.
            if(holder.note.getVisibility() == View.VISIBLE || holder.tagsEditor.getVisibility() == View.VISIBLE) {
                holder.detailsRow1.setVisibility(View.VISIBLE);
            }else {
                holder.detailsRow1.setVisibility(View.GONE);
            }

            recurrencyType = item.getRepeatOption();
            holder.repeat.setText(recurrencyType);

            // The second row carries the repeat option and is shown for every expanded item.
            holder.detailsRow2.setVisibility(View.VISIBLE);

        }else {
            holder.detailsRow1.setVisibility(View.GONE);
            holder.detailsRow2.setVisibility(View.GONE);
            holder.expandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);

        }

    }

    @Override
    public int getItemCount() {
        return recurrings.size();
    }

    /**
     * Sorts the passed list in place and keeps a reference to it, so the caller's list is
     * reordered as well.
     */
    public void setRecurrings(ArrayList<RecurringExpense> recurrings) {
        this.expandedPositions.clear();


        Collections.sort(recurrings, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByFirstDate((RecurringExpense) o1, (RecurringExpense) o2);
            }
            // Latest first date comes first
            public int compareByFirstDate(RecurringExpense a1, RecurringExpense a2) {
                // Returns 1 when a1's date string sorts before a2's, which inverts the natural
                // order. The comparison is on raw strings; for the fixed-width yyyy/MM/dd HH:mm:ss
                // form parsed in onBindViewHolder, string order equals time order.
                return a1.getDate().compareTo(a2.getDate()) < 0 ? 1: a1.getDate().compareTo(a2.getDate()) > 0 ? -1 : 0;
            }
        });

        this.recurrings = recurrings;
        // A full rebind is used because both the order and the expansion state may have changed.
        notifyDataSetChanged();
    }


    public class RecurringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView firstDate;
        public TextView amount;
        public ImageView expandIcon;

        public TextView note;
        public AddTagEditor tagsEditor;
        public ImageView noteIcon;
        public ImageView tagIcon;

        public TextView repeat;

        public LinearLayout detailsRow1;
        public LinearLayout detailsRow2;

        /**
         * Caches every row view by id once, so binding does no lookups.
         */
        public RecurringViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.rec_category);
            firstDate = (TextView) itemView.findViewById(R.id.rec_first_date);
            amount = (TextView) itemView.findViewById(R.id.rec_amount);
            expandIcon = (ImageView) itemView.findViewById(R.id.expand_rec_details);

            note = (TextView) itemView.findViewById(R.id.rec_note);
            detailsRow1 = (LinearLayout) itemView.findViewById(R.id.rec_details_row1);
            detailsRow2 = (LinearLayout) itemView.findViewById(R.id.rec_details_row2);
            tagsEditor = (AddTagEditor) itemView.findViewById(R.id.rec_tags);
            noteIcon = (ImageView) itemView.findViewById(R.id.rec_note_icon);
            tagIcon = (ImageView) itemView.findViewById(R.id.rec_tag_icon);

            repeat = (TextView) itemView.findViewById(R.id.rec_repeat);
        }


        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.expand_details) {
                // Grandparent layout of the clicked view
                LinearLayout detailsRow2 = (LinearLayout)((ViewGroup)v.getParent()).getParent();
            }

        }
    }
}
