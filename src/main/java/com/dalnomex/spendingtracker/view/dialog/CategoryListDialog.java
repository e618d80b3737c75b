package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;
import android.view.LayoutInflater;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

public class CategoryListDialog extends l {

    @Override
    public Dialog c(Bundle savedInstanceState) {

        @SuppressWarnings("unused")
        LayoutInflater inflater = j().getLayoutInflater();

        Bundle args = h();
        String title = args.getString("Title");

        ArrayList<String> categories = args.getStringArrayList("CatList");
        String msg = "";
        for(String item : categories){
            msg += item + "\n";
        }

        b_2.a_2 builder = new b_2.a_2(j());
        builder.a(title);
        builder.b(msg);
        builder.a(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        return builder.b();
    }
}
