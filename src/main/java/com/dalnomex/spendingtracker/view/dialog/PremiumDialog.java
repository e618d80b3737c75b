/*
 * Shows an upgrade prompt whose message depends on the tag the fragment was shown with: the exact
 * tag "Premium Version Only For Import" gets the import message, and every other tag gets the
 * general one. OK sets result code 1 on the host activity and finishes it, and Cancel dismisses
 * the dialog. A dismiss listener finishes the host activity for every tag except one.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalnomex.spendingtracker.R;

public class PremiumDialog extends DialogFragment {
    public PremiumDialog() {
        super();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title= getTag();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title.equals("Premium Version Only For Import"))
        {
            builder.setMessage(R.string.enable_import_msg).setTitle(R.string.upgrade_to_premium);
        }
        else
        {
            builder.setMessage(R.string.enable_premium_msg).setTitle(R.string.upgrade_to_premium);
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Purchase premium version

                getActivity().setResult(1);
                getActivity().finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the exact tag "Premium Version For Import" leaves the host activity running
                // here; every other tag, including the one checked above, finishes it.
                if (getTag().equals("Premium Version For Import")==false) {
                    //If import, keep activity open
                    getActivity().finish(); //close activity
                }
            }
        });
        return dialog;
    }

}
