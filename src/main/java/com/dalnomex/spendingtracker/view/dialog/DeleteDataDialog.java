/*
 * Asks the user to confirm deleting stored spending data, either all of it or the data in a date
 * range given by the "start" and "end" arguments. The OK button starts disabled when the dialog is
 * shown and is enabled only while the confirmation checkbox is ticked. On OK the listener receives
 * the raw start and end strings, which are null in the delete-all case.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeleteDataDialog extends DialogFragment {

    /**
     * Kept as a field so the checkbox callback can reach the OK button; it is assigned before the
     * dialog is shown, and that is when the box can first be toggled.
     */
    AlertDialog dialog;
    DeleteListener listener;

    public interface DeleteListener{
        void onDeleteConfirmed(String start, String end);
    }

    public void setListener(DeleteListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_delete_data,null);
        TextView msg = (TextView)view.findViewById(R.id.delete_data_msg);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.confirm_delete);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the OK button's state equal to the checkbox: ticking enables it and
                // unticking disables it again.
                if(b)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });


        // get arguments
        Bundle args = getArguments();
        final String start = args.getString("start");
        final String end = args.getString("end");
        String title;


        // If either bound is missing, the dialog asks about deleting everything instead of a
        // range.
        if(start == null || end == null){
            String deleteAllMsg = "This will permanently delete all your registered data! " +
                                    "Please confirm your intention:";
            title = "Delete all data";
            msg.setText(deleteAllMsg);
            checkBox.setText("Yes, please delete all data!");
        }
        else{
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String displayEnd = end;
            try {
                Date endDate = format.parse(end);
                long time = endDate.getTime();
                cal.setTimeInMillis(time);
                // The title shows the day before the given end, so an end of the 10th of a month
                // appears as the 9th; the listener still gets the original end string.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                displayEnd = format.format(cal.getTime());
            } catch (ParseException e) {
                // If the end cannot be parsed, the title falls back to the end string as given.
                e.printStackTrace();
            }

            title = "Delete data in interval " + start + "-" + displayEnd;
            String deleteAllMsg = "This will permanently delete your registered spending data in " +
                    "selected interval! Please confirm your intention:";
            msg.setText(deleteAllMsg);
            checkBox.setText("Yes, please delete spending data!");
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(title);
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(listener != null){
                    // Passes the unchanged argument strings, so a null pair means all data.
                    listener.onDeleteConfirmed(start, end);
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog = builder.create();
        // Setting enabled state has to wait until the dialog is shown, because that is when the
        // AlertDialog creates its buttons.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // positive button stays disabled until the confirmation box is checked
                AlertDialog d = (AlertDialog) dialogInterface;
                Button button = d.getButton(Dialog.BUTTON_POSITIVE);
                button.setEnabled(false);
            }
        });

        return dialog;
    }
}
