/*
 * Shows expense log rows in a RecyclerView, newest first, with at most one row highlighted.
 * setEntries sorts and installs the list. onBindViewHolder reformats each stored timestamp for the
 * language and country from CurrencySettings and converts the amount before formatting it. The
 * selection is kept only as an index: setSelectedPosition and clearSelection redraw the old row,
 * and getSelectedEntry maps the index back to an Expense.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int layoutId;
    /**
     * -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private CurrencySettings settings;
    private ArrayList<Expense> entries;

    public LogAdapter(Context context, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.layoutId = layoutId;
        entries = new ArrayList<>();
        settings = CurrencySettings.getInstance(context);
    }

    public Expense getEntry(int position) {
        // Out-of-range positions, including -1, return null, so getSelectedEntry returns null when
        // nothing is selected.
        return (position >= 0 && position < entries.size()) ? entries.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the old row is redrawn here. The new row shows its highlight the next time it is bound.
     */
    public void setSelectedPosition(int position) {
        clearSelection(); // disable previously selected item
        this.selectedPosition = position;
    }

    public Expense getSelectedEntry() {
        return getEntry(this.getSelectedPosition());
    }

    // enables to reset visual highlight
    public void clearSelection() {
        // Only in-range indices are notified, so an index left over after the list shrank is never
        // passed to RecyclerView.
        if (this.selectedPosition >= 0 && this.selectedPosition < entries.size())
            notifyItemChanged(this.selectedPosition);
        this.selectedPosition = -1;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        LogViewHolder holder = new LogViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        if (this.getSelectedPosition() != position)
            holder.rowLayout.setBackgroundResource(R.color.colorListTransp);
        else
            holder.rowLayout.setBackgroundResource(R.color.colorAccentLight);

        Expense entry = entries.get(position);
        Long id = entry.getId();
        String date = entry.getDate();
        Float amount = entry.getAmount();
        String source = entry.getSource();
        // Stored dates are parsed with this fixed pattern; if parsing fails, the raw string is
        // shown unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date dateObject = dateFormat.parse(date);
            SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT,
                            new Locale(settings.getDefaultLanguage(), settings.getDefaultCountry()));
            // Only the pattern of the locale's short date-time style is kept, then rebuilt into a
            // plain SimpleDateFormat.
            String pattern = formatter.toPattern();
            formatter = new SimpleDateFormat(pattern);
            date = formatter.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.dateText.setText(date);
        // Uses the same path as ReportPeriods.formatAmount: the amount string goes through
        // toBaseCurrency, is parsed back to a Float, then passed to formatCurrency.
        String currentAmount = settings.toBaseCurrency(amount.toString());
        String amountFormatted = settings.formatCurrency(Float.valueOf(currentAmount));
        holder.amountText.setText(amountFormatted);
        holder.sourceText.setText(source);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public void setEntries(ArrayList<Expense> entries) {
        clearSelection(); // disable previously selected item
        // Sorts the caller's list in place before keeping a reference to it, so the caller sees
        // the new order too.
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDateDesc((Expense) o1, (Expense) o2);
            }

            public int compareByDateDesc(Expense o1, Expense o2) {
                // Compares the date strings as text, which matches time order for zero-padded
                // yyyy/MM/dd HH:mm:ss values. An earlier o1 returns 1, so later dates come first.
                // Equal dates keep their relative order because Collections.sort is stable.
                return (o1.getDate().compareTo(o2.getDate()) < 0) ? 1 :
                        (o1.getDate().compareTo(o2.getDate()) > 0) ? -1 : 0 ;
            }
        });
        this.entries = entries;
        notifyDataSetChanged();
    }

    public class LogViewHolder extends RecyclerView.ViewHolder {

        public TextView sourceText, dateText, amountText;
        public LinearLayout rowLayout;

        public LogViewHolder(View view) {
            super(view);
            sourceText = (TextView) view.findViewById(R.id.log_source);
            dateText = (TextView) view.findViewById(R.id.log_date);
            amountText = (TextView) view.findViewById(R.id.log_amount);
            rowLayout = (LinearLayout) view.findViewById(R.id.operation_layout);
        }
    }
}
