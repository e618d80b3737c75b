/*
 * Shows a read-only message that lists category names one per line under a caller-given title,
 * with a single acknowledgement button. The caller must supply "Title" and "CatList" in the
 * arguments.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

public class CategoryListDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressWarnings("unused")
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Bundle args = getArguments();
        String title = args.getString("Title");

        ArrayList<String> categories = args.getStringArrayList("CatList");
        String msg = "";
        // Appends a newline after every item, so ["Food", "Rent"] becomes "Food\nRent\n" with a
        // trailing newline; an empty list gives an empty message.
        for(String item : categories){
            msg += item + "\n";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        // The button has no action of its own, so pressing it only closes the dialog.
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        return builder.create();
    }
}
