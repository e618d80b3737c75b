/*
 * Lets the user enter an amount on an on-screen keypad and reports it to an AmountChangeListener.
 * onCreateDialog reads the preset amount, currency symbol, symbol side and dialog type from the
 * arguments, wires the keypad to the text field and installs a watcher that tidies the typed text.
 * The OK button validates the text and may call onAmountEntered, and onPickerDismissed follows on
 * every dismissal, so a listener sees the entry first. The type decides the title and whether zero
 * or an unchanged amount is accepted.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;

public class ChangeAmountDialog extends DialogFragment {

    private AmountChangeListener amountListener;
    private TextView leftSymbolView, rightSymbolView;
    private TextView amountField;
    private String accountName;
    /**
     * These types are read from the KEY_TYPE argument. TYPE_NONE, the default, is a plain amount
     * edit; the two balance types change the title and accept any number, zero included.
     */
    public final int TYPE_NONE = 0;
    public final int TYPE_INITIAL_BALANCE = 1;
    public final int TYPE_ADJUST_BALANCE = 2;
    public final String KEY_TYPE = "type";
    public final String KEY_ACCOUNT_NAME = "accountName";
    private View.OnClickListener keypadListener;

    public ChangeAmountDialog(){

    }

    public interface AmountChangeListener {
        void onAmountEntered(String amount);
        void onPickerDismissed();
    }

    public void setAmountListener(AmountChangeListener listener){
        this.amountListener = listener;

    }

    // Buttons append their text; the image button removes the last character
    private class KeypadClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // Digit and point buttons append their label, and the field's watcher then applies its
            // rules to the result.
            if(view instanceof Button){
                String buttonText = ((Button) view).getText().toString();
                amountField.append(buttonText);
            }else if(view instanceof ImageButton){
                // Backspace on an empty field does nothing.
                int len = amountField.getText().length();
                if (len > 0) {
                    String oldString = amountField.getText().toString();
                    amountField.setText(oldString.substring(0, len - 1));
                }
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_change_amount, null);
        Bundle arguments = getArguments();

        final String amount = arguments.getString("amount");
        String sSymbol = arguments.getString("symbol");
        final int symPosition = arguments.getInt("symbol_position");
        final int type = arguments.getInt(KEY_TYPE, TYPE_NONE);
        // accountName appears only in the titles of the two balance types.
        accountName = arguments.getString(KEY_ACCOUNT_NAME, "NotAnAccount");

        keypadListener = new KeypadClickListener();
        View button;
        TableLayout keypad = view.findViewById(R.id.amount_picker);

        // The keypad layout must provide at least four rows of three children; all twelve share
        // one listener.
        for(int row = 0; row <= 3; row++){
            TableRow tableRow = (TableRow) keypad.getChildAt(row);
            for(int col = 0; col <= 2; col++){
                button = tableRow.getChildAt(col);
                button.setOnClickListener(keypadListener);
            }
        }

        amountField = (EditText) view.findViewById(R.id.amount);

        // From API 21 on, focusing the field does not open the system keyboard, so input comes
        // from the keypad.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            amountField.setShowSoftInputOnFocus(false);
        }

        // The preset goes in before the watcher is added, so it is not counted as the first edit.
        amountField.setText("");
        amountField.append(amount);

        // Position 0 puts the symbol on the left and aligns the text to the start, and 1 puts it
        // on the right aligned to the end; any other value shows no symbol.
        if(symPosition == 0){

            leftSymbolView = view.findViewById(R.id.symbol_left);
            leftSymbolView.setText(sSymbol);
            amountField.setGravity(Gravity.START);

        }

        if(symPosition == 1){

            rightSymbolView = view.findViewById(R.id.symbol_right);
            rightSymbolView.setText(sSymbol);
            amountField.setGravity(Gravity.END);

        }

        // The first edit replaces the preset amount; afterwards an emptied field
        // falls back to "0" and a leading zero before a digit is dropped
        amountField.addTextChangedListener(new TextWatcher() {

            // previous holds the text before the first edit; txtChange marks the watcher's own
            // clearing so that the nested call does not refill the field with 0.
            String previous = "";
            boolean first = true;
            boolean txtChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int offset) {
                if(first) previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if(first){
                    String part = "";
                    first = false;
                    // Trace with preset 12.5: pressing 3 gives 12.53, and stripping the preset
                    // leaves 3. A result ending in a point, as after pressing the point key, is
                    // kept as typed. If backspace turns 125 into 12, the preset does not match, so
                    // 12 stays.
                    if (!txt.endsWith(".")) {
                        part = txt.replaceFirst(previous, "");
                        txtChange = true;
                        amountField.setText("");
                        txtChange = false;
                        amountField.append(part);

                    }
                }else{
                    // After the first edit an emptied field becomes 0 and 05 becomes 5; txtChange
                    // skips the empty text that the watcher's own clearing produces.
                    if(txt.equals("") && !txtChange){
                        amountField.append("0");
                    }else if(txt.matches("0[0-9]")){
                        txt = txt.replaceFirst("0", "");
                        txtChange = true;
                        amountField.setText("");
                        txtChange = false;
                        amountField.append(txt);
                    }
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (type == TYPE_INITIAL_BALANCE) {
            builder.setTitle(accountName + " balance");
            builder.setMessage("Set initial balance");
        } else if (type == TYPE_ADJUST_BALANCE) {
            builder.setTitle(accountName + " balance");
            builder.setMessage("Adjust current balance");
        }
        builder.setView(view);
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = amountField.getText().toString();
                if (value.isEmpty()) value = "0";
                // Text such as 1.2.3 fails to parse, so a toast is shown and the listener is not
                // called.
                try {
                    Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    // not a number, such as one with two decimal points
                    Toast.makeText(getActivity(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The balance types pass any parsed value through, zero included.
                if (type == TYPE_INITIAL_BALANCE || type == TYPE_ADJUST_BALANCE) {
                    if (amountListener != null) amountListener.onAmountEntered(value);
                    dialog.dismiss();
                } else {
                    Float valid = value.equals("") ? 0f : Float.parseFloat(value);
                    // For an amount edit, zero is rejected, and text equal to the preset string
                    // counts as no change, with no callback. The comparison is textual, so
                    // entering 12.50 against a preset of 12.5 still calls the listener.
                    if (valid == 0) {
                        Toast.makeText(getActivity(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                    } else if (value.equals(amount)) {
                        dialog.dismiss();
                    } else {
                        if (amountListener != null) amountListener.onAmountEntered(value);
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, after onAmountEntered when OK was accepted, so listeners can
        // clear per-entry state here.
        if (amountListener != null) amountListener.onPickerDismissed();
    }
}
