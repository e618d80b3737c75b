package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;

import com.dalnomex.spendingtracker.R;

public class PremiumDialog extends l {
    public PremiumDialog() {
        super();

    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title= g();
        final b_2.a_2 builder = new b_2.a_2(j());
        if (title.equals("Premium Version Only For Import"))
        {
            builder.b(R.string.enable_import_msg).a(R.string.upgrade_to_premium);
        }
        else
        {
            builder.b(R.string.enable_premium_msg).a(R.string.upgrade_to_premium);
        }
        builder.a("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Purchase premium version

                j().setResult(1);
                j().finish();
            }
        });
        builder.b("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        b_2 dialog=builder.b();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (g().equals("Premium Version For Import")==false) {
                    //If import, keep activity open
                    j().finish(); //close activity
                }
            }
        });
        return dialog;
    }

}
