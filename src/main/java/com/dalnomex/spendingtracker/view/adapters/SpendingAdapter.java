/*
 * Shows individual spending transactions in a RecyclerView, each with a date, an amount coloured
 * by its account, and an expandable details area for note and tags. loadSpendings fills the list
 * from a cursor of id, date, sum and account id columns and rebinds everything. Note and tags are
 * not in that cursor. They are fetched from SpendingDatabase the first time an expanded row has no
 * note, then cached on its Transaction. Expansion and selection are plain state that callers read
 * and write. Clicks on row views are forwarded by view id to the optional TagEditListener and
 * SpendingListener.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Transaction;
import com.dalnomex.spendingtracker.view.widgets.AddTagEditor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Class responsible for handling the recycler adapter
 */

public class SpendingAdapter extends RecyclerView.Adapter<SpendingAdapter.SpendingViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Transaction> spendings;
    private int layoutRes;
    private CurrencySettings settings;
    private AccountManager accountManager;

    /**
     * Positions of expanded rows; callers edit this list and then rebind.
     */
    public ArrayList<Integer> expandedPositions;
    /**
     * -1 means no row is selected. The value is only stored here and is not used by binding.
     */
    private int selectedPosition = -1;

    private TagEditListener tagEditListener;
    private SpendingListener spendingListener;

    /*
    Click listeners
     */

    public interface TagEditListener {
        void ClickEditTags(View view);
    }

    public interface SpendingListener {
        void ClickEditDate(View view);
        void onSumClick(View view);
        void ClickExpandDetails(View view);
        void ClickEditNote(View view);
        void ClickEditTags(View view);
        void onDeleteClick(View view);
    }

    public void setTagEditListener(TagEditListener listener) {
        this.tagEditListener = listener;
    }

    /**
     * Must be set before view holders are created, because the holder constructor attaches most
     * click listeners only when this listener already exists.
     */
    public void setSpendingListener(SpendingListener listener) {
        this.spendingListener = listener;
    }

    /*
    End of Click Listeners
     */

    public SpendingAdapter(Context context, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = layoutRes;
        this.spendings = new ArrayList<>();
        this.expandedPositions = new ArrayList<>();
        this.settings = CurrencySettings.getInstance(this.context);
        this.accountManager = AccountManager.getInstance(this.context);
    }

    /**
     * Method called on DB query for data
     * @param result cursor containing query result
     */

    public void loadSpendings(Cursor result) {
        if(!spendings.isEmpty()) {
            spendings.clear();
        }

        Long id;
        String date;
        String sum;

        // Columns are read by index: 0 id, 1 date, 2 sum, 3 account id. The query must keep this
        // order. Category is left as an empty string.
        if(result.getCount() > 0) {
            result.moveToFirst();
            do {
                id = result.getLong(0);
                date = result.getString(1);
                sum = result.getString(2);
                Transaction spending = new Transaction(id, date, "", sum);
                spending.setAccountId(result.getLong(3));
                spendings.add(spending);
            } while (result.moveToNext());
        }

        notifyDataSetChanged();
    }

    public Transaction getSpending(int position) {
        Transaction recItem = null;
        // Both bounds are checked; an out-of-range position yields null.
        if(position >= 0  && (spendings.size() > position)) {
            recItem = spendings.get(position);
        }

        return recItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Methods called when a new View should be created by the LayoutManager
     * @param parent view group containing the inflated layout
     * @param viewType layout type
     * @return the new SpendingViewHolder
     */
    @Override
    public SpendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(layoutRes, parent, false);
        return new SpendingViewHolder(view);

    }

    /**
     * Method called when a new View is placed in the RecyclerView
     * @param holder view holder to fill
     * @param position position of the spending in the list
     */

    @Override
    public void onBindViewHolder(SpendingViewHolder holder, int position) {

        Transaction spActual = spendings.get(position);

        Long id = spActual.getId();
        String date = spActual.getDate();
        String sum = spActual.getSum();
        // The amount is drawn in the colour of the transaction's account.
        int color = accountManager.getAccount(spActual.getAccountId()).getColor();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


        // Removes the first run of non-whitespace, which is the date part, keeping the leading
        // space and the time. The next line strips the trailing seconds, so a stored time 14:05:33
        // becomes " 14:05".
        String hour = date.replaceFirst("[^\\s]+", "");
        hour = hour.replaceFirst("\\:.{2}$", "");


        try {
            Date myDate = sdf.parse(date);
            // Uses a date-only short pattern in the settings locale; the time is appended
            // separately afterwards.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(settings.getDefaultLanguage(), settings.getDefaultCountry()));
            String format = ((SimpleDateFormat) df).toPattern();
            SimpleDateFormat myFormat = new SimpleDateFormat(format);
            date = myFormat.format(myDate);
            date += " " + hour;
        } catch (ParseException e) {

            e.printStackTrace();
        }

        holder.date.setText(date);
        holder.date.setBackgroundResource(R.color.colorTransp);

        sum = settings.toBaseCurrency(sum);
        sum = settings.formatCurrency(Float.valueOf(sum));
        holder.dateSum.setText(sum);
        holder.dateSum.setBackgroundResource(R.color.colorTransp);
        holder.dateSum.setTextColor(color);

        String tags;
        if(expandedPositions.contains(position)) {

            // A null note marks details that are not loaded yet. Once loaded, the note is set on
            // the Transaction, so later binds of the same item skip the query.
            if(spActual.getNote() == null) {
                Cursor result = SpendingDatabase.getInstance(this.context).getSpendingDetails(id);

                if (result.getCount() > 0) {

                    result.moveToFirst();
                    // Detail columns 3 to 6 hold the note and tags one to three.
                    spActual.setNote(result.getString(3));
                    tags = result.getString(4);
                    spActual.setTagOne(tags);
                    tags = result.getString(5);
                    spActual.setTagTwo(tags);
                    tags = result.getString(6);
                    spActual.setTagThree(tags);
                }
                // The cursor is closed whether or not a row was found.
                result.close();
            }
            holder.expandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);

            // A width of 0 with weight 1 makes the tag editor fill the remaining width of its row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            holder.tagsEditor.setLayoutParams(params);
            holder.tagsEditor.setText(spActual.getTagsText());
            holder.note.setText(spActual.getNote());
            holder.detailsRow.setVisibility(View.VISIBLE);


        }else {
            // Recycled holders need the details hidden explicitly for collapsed rows.
            holder.detailsRow.setVisibility(View.GONE);
            holder.expandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }


    }

    @Override
    public int getItemCount() {
        return spendings.size();
    }

    /**
     * ViewHolder storing references to the views in a RecyclerView item's layout
     */

    public class SpendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView date;
        public TextView dateSum;
        public ImageView deleteIcon;
        public TextView note;
        public LinearLayout detailsRow;
        public AddTagEditor tagsEditor;
        public ImageView expandIcon;

        public SpendingViewHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.spending_date);
            dateSum = (TextView) view.findViewById(R.id.spending_date_sum);
            expandIcon = (ImageView) view.findViewById(R.id.expand_details);
            note = (TextView) view.findViewById(R.id.edit_note);
            detailsRow = (LinearLayout) view.findViewById(R.id.spending_details);
            tagsEditor = (AddTagEditor) view.findViewById(R.id.edit_tags);
            tagsEditor.setTagSeparator(' ', 2); // Space acts as a manual tag separator
            deleteIcon = (ImageView) view.findViewById(R.id.delete_spending);

            // This check runs once, at holder creation; a SpendingListener set later does not
            // reach these views.
            if (spendingListener != null) {
                date.setOnClickListener(this);
                dateSum.setOnClickListener(this);
                expandIcon.setOnClickListener(this);
                note.setOnClickListener(this);
                deleteIcon.setOnClickListener(this);
            }
            // The tag editor is always registered, because either listener may handle its clicks.
            tagsEditor.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click on edit_tags reaches both listeners when both are set.
            if (tagEditListener != null && v.getId() == R.id.edit_tags) {
                tagEditListener.ClickEditTags(v);
            }

            if (spendingListener != null) {
                if (v.getId() == R.id.spending_date) {
                    spendingListener.ClickEditDate(v);
                } else if (v.getId() == R.id.spending_date_sum) {
                    spendingListener.onSumClick(v);
                } else if (v.getId() == R.id.expand_details) {
                    spendingListener.ClickExpandDetails(v);
                } else if (v.getId() == R.id.edit_note) {
                    spendingListener.ClickEditNote(v);
                } else if (v.getId() == R.id.edit_tags) {
                    spendingListener.ClickEditTags(v);
                } else if (v.getId() == R.id.delete_spending){
                    spendingListener.onDeleteClick(v);
                }
            }
        }
    }
}
