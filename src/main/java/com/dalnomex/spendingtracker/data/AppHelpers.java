/*
 * Static helpers for the app: trimming amount strings for display, adding and removing a numeric
 * id prefix joined by "_#", logging an error and showing it in a dialog, and converting dp to
 * pixels.
 */
package com.dalnomex.spendingtracker.data;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class AppHelpers {
    /**
     * A trailing ".0" is dropped ("12.0" gives "12"), and plain digit amounts with three or more
     * decimals are cut, not rounded, to two ("3.149" gives "3.14").
     */
    public static String formatAmount(String amt) {
        if (amt.endsWith(".0")) {
            amt = amt.replaceFirst("\\.0", "");
        } else if (amt.matches("\\d+\\.\\d{3,}")) {
            int pos = amt.indexOf(".") + 3;
            amt = amt.substring(0, pos);
        }
        return amt;
    }

    /**
     * For example id 42 and name "Food" give "42_#Food".
     */
    public static String tagWithId(String name, long id) {
        return id + "_#" + name;
    }

    public static String stripIdPrefix(String name) {
        return name.replaceFirst("[0-9]+_#", "");
    }

    /**
     * Cuts everything from the first "_#" onward, so "42_#Food" gives "42".
     */
    public static String stripIdSuffix(String name) {
        return name.replaceFirst("_#.+", "");
    }
    /**
     * Logs the message, then shows it in a modal dialog whose OK button only dismisses it.
     */
    public static void showError(String message, Context context) {
        Log.e("SpendingTracker", "**** SpendingTracker Error: " + message);
        AppHelpers.showAlert("Error: " + message, context);
    }
    public static void showAlert(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", null);
        Log.d("SpendingTracker", "Showing alert dialog: " + msg);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public static int dpToPixels(int dp, Context context) {
        // Uses horizontal dpi over the 160 dpi baseline, rounded; 10 dp at 320 xdpi gives 20 px.
        return Math.round(context.getResources().getDisplayMetrics().xdpi / 160f * dp);
    }
}
