package com.dalnomex.spendingtracker.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.dalnomex.spendingtracker.R;

import java.util.HashMap;

public class ColorAssigner {
    private HashMap<String, Integer> assignedColors;
    private Context context;

    /**
     * Order matters: the n-th category first seen takes the n-th entry, so inserting or reordering
     * entries changes which color later categories get.
     */
    public static final int palette[] = new int[] {R.color.Red400, R.color.Pink200, R.color.Purple100, R.color.Purple400,
            R.color.Indigo200, R.color.LightBlue200, R.color.Green400, R.color.Yellow, R.color.Amber400, R.color.LightGreen600,
            R.color.Orange400, R.color.Lime, R.color.DeepOrange, R.color.Red100, R.color.Pink700, R.color.BlueGrey, R.color.Teal700,
            R.color.Cyan, R.color.LightGreen, R.color.Amber, R.color.Amber700, R.color.Brown, R.color.DeepPurple200, R.color.Blue100,
            R.color.Blue400, R.color.DeepPurple, R.color.Red, R.color.Pink, R.color.Purple, R.color.Indigo, R.color.Blue, R.color.Green,
            R.color.LightGreen, R.color.Orange, R.color.Teal, R.color.Red100, R.color.Pink700, R.color.DeepPurple200, R.color.Indigo100,
            R.color.Indigo200, R.color.Blue100, R.color.Blue400, R.color.category11, R.color.BlueLagoon, R.color.BlueCrayola, R.color.lime,
            R.color.Awesome, R.color.Coral, R.color.BlueBolt, R.color.green, R.color.orange, R.color.alien_armpit, R.color.Amaranth,
            R.color.darkgreen, R.color.AeroBlue, R.color.AntiqueBrass, R.color.ArctivLime, R.color.Begonia, R.color.BlueJeans,
            R.color.Amethyst, R.color.BrightLavender, R.color.BananaMania, R.color.BlueCrayola, R.color.AmaranthPink,
            R.color.AfricanViolet, R.color.gray, R.color.BlueNCS, R.color.Almond
    };

    public ColorAssigner(Context context, HashMap<String, Integer> assignedColors) {
        this.context = context;
        // Works on a shallow copy, so colors assigned here never show up in the caller's map.
        this.assignedColors = (HashMap) assignedColors.clone();
    }

    /**
     * A category keeps the first color it receives; a new one takes the color for the current map
     * size, so the order categories are first requested decides their colors.
     */
    public Integer getColor(String category) {
        if (assignedColors.containsKey(category)) {
            return assignedColors.get(category);
        }
        assignedColors.put(category, nextColor());
        return assignedColors.get(category);
    }

    /**
     * Indexed by how many categories are already assigned; past the end it wraps, e.g. with n =
     * palette.length, size n + 2 gives palette[2].
     */
    public Integer nextColor() {
        Integer color = 0;
        if (assignedColors.size() < palette.length) {
            // Returns the resolved color value, not the resource id, so the map stores color
            // values.
            color = ContextCompat.getColor(context.getApplicationContext(), palette[assignedColors.size()]);
        } else {
            int index = (assignedColors.size() - palette.length) % palette.length;
            color = ContextCompat.getColor(context.getApplicationContext(), palette[index]);
        }
        return color;
    }
}
