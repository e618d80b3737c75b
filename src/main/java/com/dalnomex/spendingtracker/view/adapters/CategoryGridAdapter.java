/*
 * Binds Label categories into RecyclerView grid cells, each showing an icon tinted through
 * ColorAssigner and the category subtitle as its caption. The first onCreateViewHolder call that
 * sees a laid-out parent records the parent's size. onBindViewHolder then uses that size to set
 * every cell's height and, on the first bind only, to pick a caption text size. That size is
 * cached in textSize and reused for all later cells. Clicks reach the listener from
 * setOnItemClickListener through each view holder.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AppHelpers;
import com.dalnomex.spendingtracker.model.ColorAssigner;
import com.dalnomex.spendingtracker.model.Label;

import java.util.ArrayList;

public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.CategoryGridViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Label> categories;
    /**
     * Supplies each icon's tint, looked up by the category subtitle.
     */
    ColorAssigner colors;
    private OnItemClickListener listener;
    /**
     * Parent size in pixels, 0 until a parent with non-zero height has been seen.
     */
    private int width = 0, height = 0;
    /**
     * Null until the first bind measures a fitting size; after that it is shared by every cell.
     */
    private Integer textSize;

    public CategoryGridAdapter(Context context, ArrayList<Label> categories, ColorAssigner colors) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.colors = colors;
    }

    @Override
    public CategoryGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.category_grid_icon_view, parent, false);
        CategoryGridViewHolder holder = new CategoryGridViewHolder(itemView);
        // The capture repeats on later calls while the parent still reports height 0, for example
        // before its first layout.
        if (height == 0) {
            height = parent.getHeight();
            width = parent.getWidth();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryGridViewHolder holder, int position) {

        Label category = categories.get(position);
        String iconName = category.getKey();
        Integer iconId = context.getResources().getIdentifier(iconName, "drawable", "com.dalnomex.spendingtracker");
        holder.nameView.setText(category.getSubtitle());
        holder.iconView.setImageResource(iconId);
        holder.iconView.setTag(iconId);
        // The tint is chosen by subtitle, so categories with the same subtitle get the same
        // colour.
        holder.iconView.setColorFilter(colors.getColor(category.getSubtitle()));

        // adjust layout dimensions and text size to fit the container
        ViewGroup.LayoutParams currentParams = holder.container.getLayoutParams();
        // The cell height is a quarter of the parent height minus 15dp, but never under 70dp. For
        // example, with a 1200px parent where 15dp is 45px and 70dp is 210px, the cell is max(210,
        // 255) = 255px.
        int newHeight = Math.max(AppHelpers.dpToPixels(70, context), height / 4 - AppHelpers.dpToPixels(15, context));

        currentParams.height = newHeight;
        holder.container.setLayoutParams(currentParams);

        // compute once the largest text size at which "Health & Beauty" fits into a cell
        if (textSize == null) {
            textSize = 17;
            Rect bounds = new Rect();
            do {
                textSize--;
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                holder.nameView.getPaint().getTextBounds("Health & Beauty", 0,
                        "Health & Beauty".length(), bounds);
            } while (textSize > 1 && (bounds.width() > (width - AppHelpers.dpToPixels(27, context)) / 3 ||
                    bounds.height() > currentParams.height - AppHelpers.dpToPixels(31, context)));
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        } else {
            // set previously calculated text size
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Only swaps the list; nothing is notified here, so the shown cells change after the adapter
     * is next notified.
     */
    public void setCategories(ArrayList<Label> categories) {
        this.categories = categories;
    }

    public class CategoryGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public ImageView iconView;
        public LinearLayout container;

        public CategoryGridViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.text);
            iconView = (ImageView) view.findViewById(R.id.image);
            container = (LinearLayout) view.findViewById(R.id.iconView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's current position, which RecyclerView reports
            // as NO_POSITION (-1) while its data is being updated.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
