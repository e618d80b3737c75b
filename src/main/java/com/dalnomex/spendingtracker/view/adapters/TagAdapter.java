/*
 * Shows a list of tag strings in a RecyclerView, one AutofitTextView per tag, and lets callers
 * add, remove and read that list.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount, addTags and getTags each handle that case.
     */
    private ArrayList<String> tags;

    public TagAdapter(Context context, ArrayList <String> tags){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.tag_view2, parent, false);
        TagViewHolder holder = new TagViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        String tag = tags.get(position);
        holder.nameView.setText(tag);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        AutofitTextView nameView;
        ImageView removeButton;
        LinearLayout layout;
        public TagViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.tag_view2);
            removeButton = (ImageView) view.findViewById(R.id.remove_tag);
            nameView = (AutofitTextView) view.findViewById(R.id.tag_name);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    /**
     * Appends only tags not already present, which also drops repeats within the incoming list
     * after their first copy. No notify call is made here.
     */
    public void addTags(ArrayList<String> tags) {
        if (this.tags == null)
            this.tags = new ArrayList<>();
        for (String tag : tags)
            if (!this.tags.contains(tag))
                this.tags.add(tag);
    }

    /**
     * Removes the first equal string; no notify call is made here.
     */
    public void removeTag(String tag) {
        this.tags.remove(tag);
    }

    /**
     * Creates an empty list if none exists and returns the adapter's own list, so changes made
     * through it change what the adapter shows.
     */
    public ArrayList<String> getTags() {
        if (tags == null)
            tags = new ArrayList<>();
        return tags;
    }
}
