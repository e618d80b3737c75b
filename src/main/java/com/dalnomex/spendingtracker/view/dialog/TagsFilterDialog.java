/*
 * Lets the user pick any number of tags from all tags stored in SpendingDatabase, laid out in a
 * two-column grid. createTagsAdapter loads and sorts the tags and wraps them in a
 * TagSelectionAdapter. The adapter holds the selection state while the dialog is open. OK hands
 * the adapter's selected tags to TagsListener, and Cancel does nothing. The title comes from the
 * "title" argument, so arguments must be set before the dialog is shown.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.view.adapters.TagSelectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TagsFilterDialog extends DialogFragment {

    // UI
    private RecyclerView tagsList;

    // Vars
    private String title;

    private TagsListener listener;

    public interface TagsListener{
        void onTagsSelected(ArrayList<String> selectedTags);
    }

    public void setListener(TagsListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_tags_filter,null);

        // prepare tags grid
        tagsList = (RecyclerView)view.findViewById(R.id.tagsList);
        // Two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        tagsList.setLayoutManager(mLayoutManager);
        // Declared final so the OK handler can read the adapter's selection when it is pressed.
        final TagSelectionAdapter adapter = createTagsAdapter();
        tagsList.setAdapter(adapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        title = getArguments().getString("title");

        builder.setView(view);
        builder.setTitle(title);
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a listener the selection is simply dropped.
                if(listener != null)
                    listener.onTagsSelected(adapter.getSelectedTags());
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        return builder.create();
    }

    /**
     * Reads the tags from the database singleton each time it is called, so the grid shows the
     * data as it stands when the dialog is built.
     */
    public TagSelectionAdapter createTagsAdapter(){
        ArrayList<String> tagsList = SpendingDatabase.getInstance(getContext()).getTags();
        String[] allTags = tagsList.toArray(new String[tagsList.size()]);
        // Uses String.compareTo, which orders by UTF-16 code unit, so "Zoo" sorts before "apple".
        Arrays.sort(allTags, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareStrings((String) o1, (String) o2);
            }
            public int compareStrings(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size list backed by
        // the array.
        ArrayList<String> displayTags = new ArrayList<>(Arrays.asList(allTags));

        return new TagSelectionAdapter(getContext(), displayTags);
    }
}
