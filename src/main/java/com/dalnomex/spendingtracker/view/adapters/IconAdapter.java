/*
 * Shows a list of drawable names as icons in an AdapterView, one image per entry.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnomex.spendingtracker.R;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    /**
     * This empty list is replaced by the constructor argument.
     */
    private ArrayList<String> icons = new ArrayList<>();

    /**
     * context must be an Activity, because getView casts it to reach the layout inflater.
     */
    public IconAdapter(Context context, int layoutId, ArrayList<String> icons) {
        this.context = context;
        this.layoutId = layoutId;
        this.icons = icons;
    }

    public int getCount() {
        return icons.size();
    }

    public Object getItem(int position) {
        return icons.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate (or reuse) the item view and show the icon named by the item
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout iconContainer;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            iconContainer = (LinearLayout) inflater.inflate(layoutId, parent, false);
        } else {
            iconContainer = (LinearLayout) convertView;
        }

        String iconName = icons.get(position);
        // The name is resolved to a drawable id in the app package, and an unknown name gives 0.
        // That id is also stored as the image's tag.
        Integer iconId = context.getResources().getIdentifier(iconName, "drawable", "com.dalnomex.spendingtracker");
        ImageView iconView = (ImageView) iconContainer.findViewById(R.id.image);
        iconView.setImageResource(iconId);
        iconView.setTag(iconId);

        return iconContainer;
    }
}
