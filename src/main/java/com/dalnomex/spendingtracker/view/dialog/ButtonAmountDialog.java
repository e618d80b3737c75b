/*
 * Asks for a new amount for a button identified by an integer offset, plus a radio choice of
 * whether it applies to all categories. On OK it parses the text and, only if the parse succeeds
 * and a listener is set, calls onAmountChosen with the offset, the amount and that choice. The
 * keyboard opens with the dialog and is hidden on OK and Cancel.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalnomex.spendingtracker.R;

public class ButtonAmountDialog extends DialogFragment {
    /**
     * Read from the "Offset" argument in onCreateDialog; stays 0 when there are no arguments.
     */
    int offset;
    public final String offsetKey = "Offset";
    private AmountListener listener;
    private EditText amountEdit;

    public ButtonAmountDialog() {
        super();
    }

    public void setListener(AmountListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_button_amount, null);
        amountEdit = (EditText) view.findViewById(R.id.buttonAmount);
        // Starts empty each time, so the current button amount is not shown for editing.
        amountEdit.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing from a non-null bundle.
            offset = args.getInt(offsetKey);
        }

        builder.setTitle("Change Button Amount");
        builder.setView(view);
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupChoice);
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                // Stays null when the text is empty or not a number, and the null check below
                // skips the callback in that case.
                Float amountFloat = null;
                try {
                    amountFloat = Float.valueOf(amountEdit.getText().toString());
                }
                catch (NumberFormatException e) {
                    Log.e("SpendingTracker", e.getMessage());
                }
		boolean allCategories = false;
		// Any other checked button, or none checked (-1), leaves allCategories false.
		if (radioButtonId == R.id.allCategories) {
		    allCategories = true;
		}      
                if (amountFloat != null && listener!= null) {
                    //Else amount remains unchanged
                    listener.onAmountChosen(offset, amountFloat, allCategories);
                }

            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = builder.create();
        // Asks for the soft keyboard to open as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return alertDialog;
    }

    /**
     * Only delegates; offset is not saved here but is read again from the fragment arguments
     * whenever the dialog is rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface AmountListener {
        void onAmountChosen(int offset, Float amount, boolean allCategories);
    }

}
