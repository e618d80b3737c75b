/*
 * Shows a dialog for entering tags, with autocompletion from the tags stored in SpendingDatabase,
 * and reports the result to a TagListener. The arguments "tagCount", "tags", "id" and "newTag" set
 * how many tags already exist, the starting text, which record is being edited and which form to
 * show. When newTag is false, only a notice about the three-tag limit is shown. On OK, the
 * completed chips, plus the last typed token if there is still room, go to onTagAdded when id is
 * -1 and to onTagUpdated otherwise.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.view.widgets.AddTagEditor;

import java.util.ArrayList;
import java.util.List;

public class AddTagDialog extends DialogFragment {
    private TagListener listener;
    private AddTagEditor tagEditor;

    public AddTagDialog() {
        super();

    }

    public void setListener(TagListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_tag, null);
        tagEditor = (AddTagEditor) view.findViewById(R.id.enter_tag);
        ArrayAdapter<String> adapter = createTagAdapter();
        tagEditor.setAdapter(adapter);
        // Both space and comma end a tag and turn it into a chip.
        tagEditor.setTagSeparator(' ', 2);
        tagEditor.setTagSeparator(',', 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int tagCount;
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        }
        else {
            args = new Bundle();
        }

        // Defaults to -1 when absent. The same value goes to the editor and into the limit check
        // on OK.
        tagCount = args.getInt("tagCount", -1);
        tagEditor.setTagCount(tagCount);
        final String tags = args.getString("tags","");
        tagEditor.setText(tags);
        // Boxed as Long, but comparing it with the int -1 unboxes it, so the test is numeric.
        final Long id = args.getLong("id",-1);

        // Missing arguments mean the editor form; only an explicit false shows the limit notice.
        if (args.getBoolean("newTag", true)) {
            builder.setView(view);
            builder.setTitle("Add tag");
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager keyboard = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(tagEditor.getWindowToken(), 0);
                    if (listener != null) {
                        ArrayList<String> chipValues = (ArrayList<String>) tagEditor.getChipValues();
                        // Chips plus existing tags must be below three for the typed token to be
                        // added. With tagCount 1, one chip gives 2, so the token is kept; two
                        // chips give 3, so it is dropped.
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
            builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    InputMethodManager keyboard = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(tagEditor.getWindowToken(), 0);
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return alertDialog;
        }
        else {
            // Notice-only form: no input view, and OK does nothing beyond closing.
            builder.setTitle("Three tags are maximum allowed for an expense!");
            builder.setMessage("You can add a new tag only after you remove one of the existing tags.");
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called for both forms, after any OK callback.
        if (listener != null)
            listener.onTagDialogDismissed();

    }

    /**
     * Builds the autocomplete list from every tag SpendingDatabase returns, using the platform's
     * one-line dropdown layout.
     */
    public ArrayAdapter<String> createTagAdapter() {
        ArrayList<String> tags = SpendingDatabase.getInstance(getContext()).getTags();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, tags);
        return adapter;
    }

    public interface TagListener {
        public void onTagAdded(ArrayList<String> tags);
        public void onTagUpdated(long id, ArrayList<String> tags);
        public void onTagDialogDismissed();
    }
}
