/*
 * Asks for a start and end date and, when OK is pressed, passes them to a DateRangeListener
 * together with the action string from the arguments. The arguments must contain the action, which
 * also picks the title: Delete and Export each have one, and any other value leaves the title
 * empty. Both dates are sent as yyyy/MM/dd strings, and the end is moved one day past the picked
 * day.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.dalnomex.spendingtracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomDatePickerDialog extends DialogFragment {

    private DateRangeListener listener;
    private String action;

    public interface DateRangeListener{
        void onRangeSelected(String action,String startDate, String endDate);
    }

    public CustomDatePickerDialog(){

    }

    public void setListener(DateRangeListener datesListener) {

        this.listener = datesListener;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        action = getArguments().getString("action");
        String title = "";

        if(action.equals("Delete"))
            title = "Delete data";
        else if(action.equals("Export"))
            title = "Export to .xls file";

        View dpView = getActivity().getLayoutInflater().inflate(R.layout.fragment_custom_date_picker, null);

        final DatePicker startDatePicker = dpView.findViewById(R.id.dpStartDate);
        final DatePicker endDatePicker = dpView.findViewById(R.id.dpEndDate);

        AlertDialog.Builder dpBuilder = new AlertDialog.Builder(getActivity());
        dpBuilder.setView(dpView);
        dpBuilder.setTitle(title);
        dpBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Calendar starts at the current time and only its year, month and day are
                // replaced; the time part is cut from the formatted text later.
                Calendar selectedDate = Calendar.getInstance();
                SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                selectedDate.set(startDatePicker.getYear(),
                        startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
                String dateFrom = formatter.format(selectedDate.getTime());
                selectedDate.set(endDatePicker.getYear(),
                        endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                // One day is added so the end bound lies past the whole picked day; picking the
                // last day of a month gives the first day of the next, because add rolls over
                // month and year.
                selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                String dateTo = formatter.format(selectedDate.getTime());
                // Cutting from the first space leaves only the yyyy/MM/dd part.
                dateFrom = dateFrom.replaceFirst(" .+", "");
                dateTo = dateTo.replaceFirst(" .+", "");
                if(listener != null) listener.onRangeSelected(action, dateFrom, dateTo);
            }
        });
        dpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dpBuilder.create();

    }

}
