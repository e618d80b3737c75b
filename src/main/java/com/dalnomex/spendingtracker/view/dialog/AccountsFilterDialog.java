/*
 * Shows the account names passed in as a single-choice list and reports the confirmed pick through
 * AccountListener. The list and the selected position live in two fields. They are first loaded
 * from the fragment arguments, tracked as the user taps, written out in onSaveInstanceState and
 * read back after re-creation. The array and the index keys therefore have to stay in step between
 * the caller's arguments and the saved state. OK passes both the chosen name and its index to the
 * listener; Cancel does nothing.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalnomex.spendingtracker.R;

public class AccountsFilterDialog extends DialogFragment {

    /**
     * Receives the confirmed selection; it is set by the caller through setListener and is not
     * kept in the saved state.
     */
    private AccountListener listener;

    /**
     * Choices shown in the list, taken from the arguments or from the saved state under
     * accountsListKey.
     */
    String[] accounts;
    public final String accountsListKey = "Accounts List";
    public final String selectedIndexKey = "SelectedIndex";
    /**
     * Position of the checked row; it starts at 0, and Bundle.getInt also gives 0 when the key is
     * absent.
     */
    int selectedIndex = 0;

    public interface AccountListener{
        void onAccountSelected(String account, int index);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle arguments = getArguments();
        // Arguments count only when there is no saved state, so a selection saved before
        // re-creation wins over the caller's initial one.
        if(arguments != null && savedInstanceState == null)
            savedInstanceState = arguments;
        if(savedInstanceState != null){
            accounts = savedInstanceState.getStringArray(accountsListKey);
            selectedIndex = savedInstanceState.getInt(selectedIndexKey);
        }

        builder.setTitle("Accounts Filter");
        builder.setSingleChoiceItems(accounts, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only records the tap; the listener hears nothing until OK is pressed.
                selectedIndex = i;
            }
        });

        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up the name at the stored index, so with accounts {"Cash", "Card"} and the
                // second row checked it reports ("Card", 1).
                listener.onAccountSelected(accounts[selectedIndex], selectedIndex);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(accountsListKey, accounts);
        outState.putInt(selectedIndexKey, selectedIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reloads the same two keys that onSaveInstanceState wrote.
        if(savedInstanceState != null){
            accounts = savedInstanceState.getStringArray(accountsListKey);
            selectedIndex = savedInstanceState.getInt(selectedIndexKey);
        }
    }
}
