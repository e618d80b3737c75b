/*
 * Builds the user's spending categories from the UserSpendingCategories shared preferences. Each
 * key starting with ic_ is an icon name, and its value holds the category name and a creation
 * value tagged together by AppHelpers. Loading sorts the categories, gives each a palette color in
 * turn, builds a ColorAssigner from name to color, and lists the icons no category uses yet.
 * Adding and removing write the preference asynchronously with apply and update the in-memory
 * lists at once; colors are assigned only in loadCategories.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.ColorAssigner;
import com.dalnomex.spendingtracker.model.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CategoryManager {
  private ArrayList<Label> categories;
  /**
   * Recreated on each loadCategories from category name to resolved color.
   */
  public ColorAssigner colorPalette;
  private ArrayList<String> categoryNames;
  private ArrayList<String> availableIcons;
  private ArrayList<String> allIconNames;
  private SharedPreferences prefs;

  private static CategoryManager instance = null;

  private CategoryManager(Context context){
    if(instance != null) {
      throw new IllegalStateException("Already instantiated");
    }
    loadCategories(context);
  }

  public static CategoryManager getInstance(Context context) {
    if(instance == null) {
      instance = new CategoryManager(context);
    }
    return instance;
  }

  public ArrayList<Label> getCategories(){
    return categories;
  }

  public ArrayList<String> getAvailableIcons(){
    return availableIcons;
  }

  /**
   * Loads the icon name array once and caches it; later calls reuse it whatever context is passed.
   */
  public ArrayList<String> getAllIconNames(Context context){
    if(allIconNames == null) {
      String[] names = context.getResources().getStringArray(R.array.all_category_icon_name);
      allIconNames = new ArrayList<String>();
      allIconNames.addAll(Arrays.asList(names));
    }
    return allIconNames;
  }

  /**
   * Rebuilds the name list from the current categories on every call, in their sorted order.
   */
  public ArrayList<String> getCategoryNames() {
    categoryNames = new ArrayList<String>();
    for(Label cat : categories) {
      categoryNames.add(cat.getSubtitle());
    }

    return categoryNames;
  }

  /**
   * Can run again to rebuild from preferences; it replaces categories, colorPalette and
   * availableIcons.
   */
  public void loadCategories(Context context) {
    categories = new ArrayList<Label>();

    prefs = context.getSharedPreferences("UserSpendingCategories", Context.MODE_PRIVATE);
    HashMap<String, ?> userCategories = (HashMap<String, ?>) prefs.getAll();

    int i = 0;
    for(Map.Entry<String, ?> cat : userCategories.entrySet()) {
      // Preference keys that do not start with ic_ are ignored.
      if(cat.getKey().startsWith("ic_")) {
        String categoryName = AppHelpers.stripIdPrefix((String) cat.getValue());
        String createdOn = AppHelpers.stripIdSuffix((String) cat.getValue());
        Label category = new Label(cat.getKey(), createdOn, categoryName);
        categories.add(i, category);
        i++;
      }
    }

    // Sorting before coloring ties each color to the category's sorted position.
    Collections.sort(categories);

    int j = 0;
    HashMap<String,Integer> userColors = new HashMap<String, Integer>();
    // Cycles through the palette: with 8 palette entries the ninth category gets palette[0] again.
    // Categories sharing a name end up with the color of the last one in userColors.
    for(Label category : categories) {
      category.setPosition(ColorAssigner.palette[j]);
      userColors.put(category.getSubtitle(), ContextCompat.getColor(context.getApplicationContext(), ColorAssigner.palette[j]));
      j++;
      if(j >= ColorAssigner.palette.length) {
        j = 0;
      }
    }

    colorPalette = new ColorAssigner(context.getApplicationContext(), userColors);
    loadAvailableIcons(context);
  }

  /**
   * An icon is available when no preference key equals its name; it relies on prefs set by
   * loadCategories.
   */
  private void loadAvailableIcons(Context context) {
    String[] allIcons = context.getResources().getStringArray(R.array.all_category_icon_name);
    HashMap<String, ?> userCategories = (HashMap<String, ?>) prefs.getAll();

    availableIcons = new ArrayList<String>();

    for(String icon: allIcons){
      if(!userCategories.containsKey(icon)){
        availableIcons.add(icon);
      }
    }
  }

  /**
   * The icon goes back to the end of availableIcons, so that list no longer follows resource
   * order; remaining categories keep their colors until the next load.
   */
  public void removeCategory(Label category) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(category.getKey());
    editor.apply();

    availableIcons.add(category.getKey());
    categories.remove(category);
  }

  /**
   * Uses the current time in milliseconds as the creation value for both the stored tag and the
   * new Label.
   */
  public void addCategory(String drawable, String catName) {
    Long created = Calendar.getInstance().getTimeInMillis();

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(drawable, AppHelpers.tagWithId(catName, created));
    editor.apply();

    categories.add(new Label(drawable, created.toString(), catName));
    Collections.sort(categories);
    availableIcons.remove(drawable);
  }

  /**
   * Same as the other overload, but with a caller-supplied creation value.
   */
  public void addCategory(String drawable, String catName, Long created) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(drawable, AppHelpers.tagWithId(catName, created));
    editor.apply();

    categories.add(new Label(drawable, created.toString(), catName));
    Collections.sort(categories);
    availableIcons.remove(drawable);
  }

}
