package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b_2;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.view.widgets.AddTagEditor;

import java.util.ArrayList;
import java.util.List;

public class AddTagDialog extends l {
    private TagListener listener;
    private AddTagEditor tagEditor;

    public AddTagDialog() {
        super();

    }

    public void setListener(TagListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final View view = j().getLayoutInflater().inflate(R.layout.fragment_add_tag, null);
        tagEditor = (AddTagEditor) view.findViewById(R.id.enter_tag);
        ArrayAdapter<String> adapter = createTagAdapter();
        tagEditor.setAdapter(adapter);
        tagEditor.a(' ', 2);
        tagEditor.a(',', 2);
        b_2.a_2 builder = new b_2.a_2(j());
        final int tagCount;
        Bundle args;
        if (h () != null) {
            args = h();
        }
        else {
            args = new Bundle();
        }

        tagCount = args.getInt("tagCount", -1);
        tagEditor.setTagCount(tagCount);
        final String tags = args.getString("tags","");
        tagEditor.setText(tags);
        final Long id = args.getLong("id",-1);

        if (args.getBoolean("newTag", true)) {
            builder.b(view);
            builder.a("Add tag");
            builder.a(i().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager keyboard = (InputMethodManager)
                            i().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(tagEditor.getWindowToken(), 0);
                    if (listener != null) {
                        ArrayList<String> chipValues = (ArrayList<String>) tagEditor.getChipValues();
                        if ((chipValues.size() + tagCount) < 3) {
                            List<String> tokens = tagEditor.getTokenValues();
                            if (tokens.size() > 0)
                                chipValues.add(tokens.get(tokens.size() - 1));
                        }
                        if (id == -1) {
                            listener.onTagAdded(chipValues);
                        } else {
                            listener.onTagUpdated(id, chipValues);
                        }
                    }
                }
            });
            builder.b(i().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    InputMethodManager keyboard = (InputMethodManager)
                            i().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(tagEditor.getWindowToken(), 0);
                }
            });

            b_2 alertDialog = builder.b();
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return alertDialog;
        }
        else {
            builder.a("Three tags are maximum allowed for an expense!");
            builder.b("You can add a new tag only after you remove one of the existing tags.");
            builder.a(i().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            b_2 dialog = builder.b();
            return dialog;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onTagDialogDismissed();

    }

    public ArrayAdapter<String> createTagAdapter() {
        ArrayList<String> tags = SpendingDatabase.getInstance(i()).getTags();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(i(), android.R.layout.simple_dropdown_item_1line, tags);
        return adapter;
    }

    public interface TagListener {
        public void onTagAdded(ArrayList<String> tags);
        public void onTagUpdated(long id, ArrayList<String> tags);
        public void onTagDialogDismissed();
    }
}
