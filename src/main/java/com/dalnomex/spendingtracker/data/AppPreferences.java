/*
 * Keeps one process-wide AppPreferences that reads the private preferences file when it is first
 * created, seeds the file on a first run or a version change, and caches the rating flags in
 * fields. getInstance creates the object on its first call, and loadPreferences does all the
 * reading and writing, so the getters later only return cached values. The same file also holds
 * default categories keyed by icon name, plus the detected default language and country.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.CurrencySettings;

import java.util.Calendar;
import java.util.Map;

/**
 * Class for managing the app preferences
 */
public class AppPreferences {
    private static final String SHARED_PREFERENCES_NAME = "UserSpendingCategories";
    private static final String RATE_VISITED = "Rate_Visited";
    private static final String RATE_THIS_APP = "Rate_This_App";
    private static final String SHARED_PREF_VERSION = "Shared_Pref_Version";
    private final String V02 = "V02";

    private boolean newInstall = false;
    private boolean rated = false;
    private boolean rateVisited = false;

    private static AppPreferences instance = null;

    // Constructor
    private AppPreferences(Context context) {
        // Only one instance may exist.
        if (instance != null) {
            throw new IllegalStateException("Already instantiated!");
        }

        loadPreferences(context);
    }

    // Static method
    public static AppPreferences getInstance(Context context) {
        // The first call's context is used for loading. Later calls ignore their context argument
        // and return the cached object.
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    // Getters
    public boolean isRated() {
        return rated;
    }

    public boolean isRateVisited() {
        return rateVisited;
    }

    // Setters
    public void setRateVisited(boolean rateVisited) {
        // Only the in-memory flag changes; nothing is written to RATE_VISITED here.
        this.rateVisited = rateVisited;
    }

    /**
     * Loads shared preferences and creates or updates them if necessary
     */
    public void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = prefs.getAll();

        // An empty preference map is treated as a fresh install. The version marker, default
        // categories and locale are written in one editor and applied together.
        if(allEntries.isEmpty()) {
            newInstall = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREF_VERSION, V02);
            saveDefaultCategories(context, editor);
            saveDefaultLocale(context, editor);
            editor.apply();

        } else if(!prefs.getString(SHARED_PREF_VERSION, "").equals(V02)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREF_VERSION, V02);
            saveDefaultLocale(context, editor);
            editor.apply();
        }

        // Has user rated the app?
        if(prefs.getBoolean(RATE_THIS_APP, false)) {
            rated = true;
        } else {
            // When the stored rated flag is absent or false, saveRateState recomputes it from the
            // spending count and writes it back.
            SharedPreferences.Editor editor = prefs.edit();
            saveRateState(context, editor);
            editor.apply();
        }

        // Has user visited the Rate dialog before?
        if(prefs.getBoolean(RATE_VISITED, false)) {
            rateVisited = true;
        }
    }

    private void saveDefaultCategories(Context context, SharedPreferences.Editor editor) {
        // load default categories
        String[] iconNames = context.getResources().getStringArray(R.array.default_category_icon_name);
        String[] categoryNames = context.getResources().getStringArray(R.array.default_category_name);
        Long time = Calendar.getInstance().getTimeInMillis();

        // Save default categories
        for(int i = 0; i < iconNames.length; i++) {
            // Each name is tagged with a distinct id that counts down from the current time. With
            // 3 icons and time T, index 0 gets T+3 and index 2 gets T+1. The name array must be at
            // least as long as the icon array.
            String categoryName = AppHelpers.tagWithId(categoryNames[i], time + (iconNames.length - i));
            editor.putString(iconNames[i], categoryName);
        }
    }

    private void saveDefaultLocale(Context context, SharedPreferences.Editor editor) {
        // The result is read as language at index 0 and country at index 1.
        String[] data = CurrencySettings.detectLocale(context);
        String lang = data[0];
        String country = data[1];

        editor.putString("Default_Language", lang);
        editor.putString("Default_Country", country);
    }

    private void saveRateState(Context context, SharedPreferences.Editor editor) {
        SpendingDatabase database = SpendingDatabase.getInstance(context);
        // At least 50 stored spendings counts as rated. Otherwise the current value of rated,
        // which is false whenever this is reached from loadPreferences, is written.
        if(database.getSpendingCount() >= 50) {
            rated = true;
        }

        editor.putBoolean(RATE_THIS_APP, rated);
    }
}
