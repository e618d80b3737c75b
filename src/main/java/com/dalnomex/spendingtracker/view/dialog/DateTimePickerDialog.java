/*
 * Lets the user choose the date and time of a spending. The starting value comes from an argument
 * string in "yyyy/MM/dd HH:mm:ss" form. The date picker and the time picker both write into one
 * shared Calendar, and each change refreshes the matching text display. On OK the Calendar is
 * reported through DateTimeListener in one of two ways: a new spending gets the Date object, and
 * an existing one gets its id plus the formatted string. After any dismissal of an existing
 * spending's dialog, the listener also receives the caller's index.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalnomex.spendingtracker.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePickerDialog extends DialogFragment {
    private TextView timeDisplay;
    private TextView dateDisplay;
    private TimePicker timePicker;
    private DatePicker datePicker;

    /**
     * Single source of truth for the chosen moment; both picker callbacks and the OK handler read
     * and change it.
     */
    private Calendar calendar;
    private DateTimeListener listener;

    /**
     * Identifier passed back to onSpendingDateUpdated, read from the "id" argument.
     */
    private long spendingId;
    /**
     * Caller-defined position echoed back to onDateTimeDismissed.
     */
    private int index;
    /**
     * Decides which listener callback OK uses and whether a dismissal is reported at all.
     */
    private boolean newSpending;


    public interface DateTimeListener {
        void onSpendingDateUpdated(long id, String date);
        void onNewSpendingDateSet(Date date);
        void onDateTimeDismissed(int index);
    }

    public void setListener(DateTimeListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_date_time_picker,null);

        Bundle args = getArguments();
        String initDate = args.getString("dateAndTime");
        newSpending = args.getBoolean("newSpending");
        index = args.getInt("index");
        spendingId = args.getLong("id");
        // When true, the picker is limited so that no earlier date than the present can be chosen.
        boolean minTime = args.getBoolean("minTime", false);

        // The pattern must match the one the OK handler uses, so the value round-trips in the same
        // form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(initDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Initialize Display
        dateDisplay = (TextView)view.findViewById(R.id.display_date);
        timeDisplay = (TextView)view.findViewById(R.id.display_time);

        // Initialize picker views
        datePicker = (DatePicker)view.findViewById(R.id.spending_date);
        if(minTime){
            Calendar cal = Calendar.getInstance();
            // The minimum is the current time minus one second.
            datePicker.setMinDate(cal.getTimeInMillis() - 1000);
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // Only the year, month and day change here; the hour and minute
                            // already in the Calendar are kept.
                            calendar.set(year, month, dayOfMonth);
                            dateDisplay.setText(formatDate(calendar));
                        }
                 });

        // Init time picker
        timePicker = (TimePicker)view.findViewById(R.id.spending_time);
        // API 23 added setHour and setMinute; older devices need the older setCurrentHour and
        // setCurrentMinute methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                timeDisplay.setText(formatTime(calendar));
            }
        });

        // update text
        dateDisplay.setText(formatDate(calendar));
        // Fills both displays once, because the listeners fire only on later user changes.
        timeDisplay.setText(formatTime(calendar));

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Locale.US keeps the digits and separators of the stored string the same whatever
                // the device locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                String finalDate = format.format(calendar.getTime());

                if(listener != null){
                    if(newSpending)
                        listener.onNewSpendingDateSet(calendar.getTime());
                    else
                        listener.onSpendingDateUpdated(spendingId, finalDate);
                }
                // Dismissing here, and on Cancel, also triggers onDismiss below.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after OK, Cancel or an outside tap alike, but only when an existing spending is
        // being edited.
        if(listener != null && !newSpending)
            listener.onDateTimeDismissed(index);
    }

    /**
     * Gives a 12-hour clock with an AM/PM marker in the default locale, e.g. 14:05 becomes "02:05
     * PM".
     */
    String formatTime(Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aaa");
        return format.format(cal.getTime());
    }

    /**
     * Borrows the pattern of the locale's medium date style and builds a fresh SimpleDateFormat
     * from it.
     */
    String formatDate(Calendar cal) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat
                                    .getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        String fromPattern = format.toPattern();
        return new SimpleDateFormat(fromPattern).format(cal.getTime());
    }
}
