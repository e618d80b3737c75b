/*
 * Shows an error title and message taken from the arguments. Pressing the button shows a long
 * toast saying the spendings were not imported. Missing arguments or keys give an empty title and
 * message.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;

public class ImportErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressWarnings("unused")
        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args;
        // An empty Bundle stands in for absent arguments, so the lookups below fall back to their
        // "" defaults.
        if(getArguments() != null)
            args = getArguments();
        else
            args = new Bundle();

        String title = args.getString("title","");
        String msg = args.getString("error","");

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getContext().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The toast uses the activity as its context, so it needs the fragment to still be
                // attached when the button is pressed.
                Toast.makeText(getActivity(), "Spendings were NOT imported!", Toast.LENGTH_LONG).show();
            }
        });

        return builder.create();
    }
}
