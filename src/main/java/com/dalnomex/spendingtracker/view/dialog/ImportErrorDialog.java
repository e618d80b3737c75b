package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;

public class ImportErrorDialog extends l {

    @Override
    public Dialog c(Bundle savedInstanceState) {

        @SuppressWarnings("unused")
        LayoutInflater inflater = j().getLayoutInflater();

        b_2.a_2 builder = new b_2.a_2(j());

        Bundle args;
        if(h() != null)
            args = h();
        else
            args = new Bundle();

        String title = args.getString("title","");
        String msg = args.getString("error","");

        builder.a(title);
        builder.b(msg);
        builder.a(i().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(j(), "Spendings were NOT imported!", Toast.LENGTH_LONG).show();
            }
        });

        return builder.b();
    }
}
