package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

public class ImportCategoriesDialog extends l implements RadioGroup.OnCheckedChangeListener{

    private ImportSelectionListener listener;
    private b_2 dialog;

    public interface ImportSelectionListener{
        void onImportSelected(int selectedId);
    }

    public void setListener(ImportSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View view = j().getLayoutInflater().inflate(R.layout.fragment_create_categories_chooser, null);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioDevice = (RadioButton) view.findViewById(R.id.radio_device);
        RadioButton radioImport = (RadioButton) view.findViewById(R.id.radio_import);
        radioGroup.setOnCheckedChangeListener(this);

        Bundle arguments = h();
        ArrayList<String> devCats = arguments.getStringArrayList("DeviceCatNames");

        String devCatNames = "";
        for (String s : devCats) devCatNames += s + ",\n";

        ArrayList<String> impCats = arguments.getStringArrayList("ImportCatNames");
        String impCatNames = "";
        for (String s : impCats) impCatNames += s + ",\n";

        b_2.a_2 builder = new b_2.a_2(j());
        builder.b(view);
        builder.a("Import categories");
        builder.a(i().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(listener != null){
                    listener.onImportSelected(radioGroup.getCheckedRadioButtonId());
                }
            }
        });
        builder.b(i().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog = builder.b();
        // The positive button stays disabled until a choice is made
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                b_2 dlg = (b_2) d;
                dlg.a(b_2.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        dialog.a(b_2.BUTTON_POSITIVE).setEnabled(true);
    }
}
