/*
 * Shows a list of tag strings and lets the user toggle each one selected. The selection is kept as
 * tag texts, not positions. A row click reads the tag from its text view, toggleTag adds or
 * removes it and rebinds all rows. Binding then chooses the selected or unselected background by
 * membership.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class TagSelectionAdapter extends RecyclerView.Adapter<TagSelectionAdapter.TagViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<String> tags;
    private ArrayList<String> selectedTags;

    public TagSelectionAdapter(Context context, ArrayList<String> tags) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // The list is kept by reference; null is allowed and counts as zero items.
        this.tags = tags;
        selectedTags = new ArrayList<>();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tag_view, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        String tag = tags.get(position);

        holder.tagName.setText(tag);

        if(selectedTags.contains(tag)) {
            holder.tagName.setBackgroundResource(R.drawable.tag_background);
        }else {
            holder.tagName.setBackgroundResource(R.drawable.tag_background_not_selected);
        }
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    /**
     * Returns the live list, so a caller's changes alter the selection.
     */
    public ArrayList<String> getSelectedTags() {
        return selectedTags;
    }

    /**
     * Matching is by value, so duplicate tag strings share one selection state.
     */
    protected void toggleTag(String tag) {
        if(selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        }else {
            selectedTags.add(tag);
        }
        this.notifyDataSetChanged();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AutofitTextView tagName;

        public TagViewHolder(View view) {
            super(view);
            tagName = (AutofitTextView) view.findViewById(R.id.tag_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            AutofitTextView tagTV = (AutofitTextView) v.findViewById(R.id.tag_name);

            // The tag comes from the view's text rather than from its adapter position.
            String tagName = tagTV.getText().toString();
            toggleTag(tagName);
        }
    }
}
