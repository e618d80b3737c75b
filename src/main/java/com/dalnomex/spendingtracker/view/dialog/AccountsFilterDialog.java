package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;

import com.dalnomex.spendingtracker.R;

public class AccountsFilterDialog extends l {

    private AccountListener listener;

    String[] accounts;
    public final String accountsListKey = "Accounts List";
    public final String selectedIndexKey = "SelectedIndex";
    int selectedIndex = 0;

    public interface AccountListener{
        void onAccountSelected(String account, int index);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        b_2.a_2 builder = new b_2.a_2(j());
        Bundle arguments = h();
        if(arguments != null)
            savedInstanceState = arguments;
        if(savedInstanceState != null){
            accounts = savedInstanceState.getStringArray(accountsListKey);
            selectedIndex = savedInstanceState.getInt(selectedIndexKey);
        }

        builder.a("Accounts Filter");
        builder.a(accounts, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedIndex = i;
            }
        });

        builder.a(i().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onAccountSelected(accounts[selectedIndex], selectedIndex);
            }
        });
        builder.b(i().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.b();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putStringArray(accountsListKey, accounts);
        outState.putInt(selectedIndexKey, selectedIndex);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if(savedInstanceState != null){
            accounts = savedInstanceState.getStringArray(accountsListKey);
            selectedIndex = savedInstanceState.getInt(selectedIndexKey);
        }
    }
}
