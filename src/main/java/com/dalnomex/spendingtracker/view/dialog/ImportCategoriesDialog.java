/*
 * Offers a choice between radio buttons and, when OK is pressed, reports the checked button's view
 * id to an ImportSelectionListener. The OK button is disabled as the dialog is shown and enabled
 * by onCheckedChanged once a button is checked, so OK can be pressed only after a selection. The
 * arguments must hold the DeviceCatNames and ImportCatNames lists, which are read and joined into
 * text.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

public class ImportCategoriesDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener{

    private ImportSelectionListener listener;
    /**
     * Kept so onCheckedChanged can reach the positive button after creation.
     */
    private AlertDialog dialog;

    public interface ImportSelectionListener{
        void onImportSelected(int selectedId);
    }

    public void setListener(ImportSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_create_categories_chooser, null);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioDevice = (RadioButton) view.findViewById(R.id.radio_device);
        RadioButton radioImport = (RadioButton) view.findViewById(R.id.radio_import);
        radioGroup.setOnCheckedChangeListener(this);

        Bundle arguments = getArguments();
        ArrayList<String> devCats = arguments.getStringArrayList("DeviceCatNames");

        String devCatNames = "";
        // Every name, the last included, is followed by a comma and a line break.
        for (String s : devCats) devCatNames += s + ",\n";

        ArrayList<String> impCats = arguments.getStringArrayList("ImportCatNames");
        String impCatNames = "";
        for (String s : impCats) impCatNames += s + ",\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle("Import categories");
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(listener != null){
                    // getCheckedRadioButtonId returns a view id such as R.id.radio_device, not a
                    // position, so listeners must compare against those ids.
                    listener.onImportSelected(radioGroup.getCheckedRadioButtonId());
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog = builder.create();
        // The positive button stays disabled until a choice is made
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                AlertDialog dlg = (AlertDialog) d;
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking either button enables OK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
