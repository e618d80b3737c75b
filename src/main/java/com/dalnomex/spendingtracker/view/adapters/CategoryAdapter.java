/*
 * Feeds a list of Label categories to an AdapterView, drawing each one as an icon and a name in an
 * inflated or reused LinearLayout row.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.Label;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    private ArrayList<Label> categories;

    /**
     * context must be an Activity, because getView casts it to get the layout inflater. layoutId
     * must inflate to a LinearLayout that holds R.id.image and R.id.text.
     */
    public CategoryAdapter(Context context, int layoutId, ArrayList<Label> categories) {
        this.context = context;
        this.layoutId = layoutId;
        this.categories = categories;
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    // inflate (or reuse) the item view and show the category icon and name
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout iconContainer;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            iconContainer = (LinearLayout) inflater.inflate(layoutId, parent, false);
        } else {
            iconContainer = (LinearLayout) convertView;
        }
        Label category = categories.get(position);
        String iconName = category.getKey();
        String categoryName = category.getSubtitle();
        // The label key is looked up as a drawable name in the app package; getIdentifier returns
        // 0 when no such drawable exists.
        Integer iconId = context.getResources().getIdentifier(iconName, "drawable", "com.dalnomex.spendingtracker");

        ImageView iconView = (ImageView) iconContainer.findViewById(R.id.image);
        iconView.setImageResource(iconId);
        // The resource id is stored as the image's tag, where code holding the view can read it
        // back.
        iconView.setTag(iconId);

        TextView textView = (TextView) iconContainer.findViewById(R.id.text);
        textView.setText(categoryName);

        // transparent background when displayed in the grid of the "delete category" screen
        if (context.getClass().toString().contains("DeleteSpendingCategory"))
            iconContainer.setBackgroundColor(Color.TRANSPARENT);

        return iconContainer;
    }
}
