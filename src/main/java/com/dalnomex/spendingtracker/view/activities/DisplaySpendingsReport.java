/*
 * Shows spending for a chosen period as a pie chart of category totals, or as a bar chart once
 * categories are checked in the list beside it. Tag and money-account filters narrow what is
 * shown. The period spinner, the previous/next arrows, the filter dialogs and dialog dismissals
 * all lead to showPeriod and loadReport. showPeriod moves the shared calendar and writes the
 * period label. loadReport turns the calendar into a date range, queries category totals and feeds
 * the pie chart, bar chart and category list. Checked categories, tags, the account filter and the
 * calendar position are written to the saved state and read back in onCreate.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.data.AccountManager;
import com.dalnomex.spendingtracker.data.ExpenseCache;
import com.dalnomex.spendingtracker.data.SpendingDatabase;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.report.ReportBarChart;
import com.dalnomex.spendingtracker.model.report.ReportPeriods;
import com.dalnomex.spendingtracker.model.report.ReportPieChart;
import com.dalnomex.spendingtracker.view.adapters.ReportCategoryAdapter;
import com.dalnomex.spendingtracker.view.adapters.TagAdapter;
import com.dalnomex.spendingtracker.view.dialog.AccountsFilterDialog;
import com.dalnomex.spendingtracker.view.dialog.CategorySpendingDialog;
import com.dalnomex.spendingtracker.view.dialog.TagsFilterDialog;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.grantland.widget.AutofitTextView;

/**
 * Registers itself as the listener for the period spinner, bar and pie chart clicks, category
 * check toggles and the three dialogs, so every user action comes back through these callbacks.
 */
public class DisplaySpendingsReport extends FragmentActivity
        implements AdapterView.OnItemSelectedListener,
        ReportBarChart.OnBarEntryClickListener,
        ReportCategoryAdapter.CategoryCheckListener,
        CategorySpendingDialog.CategoryDismissListener,
        AccountsFilterDialog.AccountListener,
        TagsFilterDialog.TagsListener, OnChartValueSelectedListener {

    /**
     * Pixel width of the display, measured once in onCreate and passed to the bar chart setup.
     */
    private int screenWidth;
    private ReportPieChart pieChart;
    private ReportBarChart barChart;
    /**
     * Calendar time restored from saved state. The first showPeriod call with offset 0 uses it
     * once and then resets it to 0, so later period changes start from today; 0 means nothing to
     * restore.
     */
    private long savedTime;
    /**
     * Current position in time. showPeriod moves or resets it; loadReport and the list dialog read
     * it to work out the period range.
     */
    private Calendar calendar;
    private SpendingDatabase spendingRepository;
    CurrencySettings settings;
    AccountManager accountManager;
    private ReportCategoryAdapter categoryAdapter;
    private RecyclerView categoriesRecyclerView;
    private RecyclerView tagsRecyclerView;
    private TagAdapter tagAdapter;
    private final int defaultSelection = 0;

    /**
     * Pseudo account placed at index 0 of the account dialog list; onAccountSelected compares by
     * this exact string to mean "no account filter".
     */
    private final String defaultAccountName = "Cash & Card";
    /**
     * -1 means no account filter; otherwise it is the selected account's id, passed to every query
     * and to the spending dialogs.
     */
    private long accountIdFilter = -1;
    /**
     * Position chosen in the account dialog, counted with the default entry at 0, so the dialog
     * can preselect it next time.
     */
    private int accountFilterIndex = 0;
    /**
     * Kept as a resource id rather than read from the view so it can be saved and restored.
     */
    private int accountFilterBackground = R.color.transparent;
    /**
     * Last category totals cursor, shared by the pie chart and the list; ClickBackKey reuses it to
     * refill the list without a new query.
     */
    private Cursor reportCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_spendings_report);

        Intent intent = getIntent();
        // Optional period name from the starting intent; it is matched by text against the spinner
        // entries.
        String initialPeriod= intent.getStringExtra("period");

        calendar = Calendar.getInstance();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels
        screenWidth = metrics.widthPixels ;
        //setup database access objects
        spendingRepository = SpendingDatabase.getInstance(DisplaySpendingsReport.this);
        settings = CurrencySettings.getInstance(this);

        //Locate money accounts
        accountManager = AccountManager.getInstance(this);

        Spinner spinner = findViewById(R.id.report_period);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.report_period,  R.layout.m_simple_spiner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.m_simple_spiner_dropdown_item);
        spinner.setAdapter(adapter);

        //Is there any initial period set?
        if ( initialPeriod != null) {
            // The position comes from comparing the extra with the entries of the report_period
            // array, so the extra must equal one of those labels exactly.
            int spinnerPosition = adapter.getPosition(initialPeriod);
            spinner.setSelection(spinnerPosition);
        }
        // onCreate never calls loadReport; the first report is built when the spinner delivers its
        // selection to onItemSelected.
        spinner.setOnItemSelectedListener(this);

        // Setup filtered tags recycler
        tagsRecyclerView = findViewById(R.id.filterTags);
        LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsRecyclerView.setLayoutManager(tagsLayoutManager);
        // Starts with no tags; saved tags or dialog picks are added later.
        tagAdapter = new TagAdapter(this, new ArrayList<String>());
        tagsRecyclerView.setAdapter(tagAdapter);

        //Display initial chart
        pieChart = findViewById(R.id.chart);
        pieChart.setupChart(this);

        //set pie chart listener
        pieChart.setOnChartValueSelectedListener(this);

        //Prepare bar chart
        barChart = findViewById(R.id.bar_chart);
        // The bar chart needs the screen width and currency settings before any period is loaded
        // into it.
        barChart.setupChart(screenWidth, settings);

        barChart.setOnBarEntryClickListener(this);

        // Categories list
        categoriesRecyclerView = findViewById(R.id.listCategories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        categoriesRecyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new ReportCategoryAdapter(this, R.layout.category_report_view );
        // The adapter reports check toggles back through onCategoryToggled.
        categoryAdapter.setListener(this);
        categoriesRecyclerView.setAdapter(categoryAdapter);

        //handle saved state if any
        if (savedInstanceState != null) {

            //load saved time instance
            savedTime = savedInstanceState.getLong("current_time");

            //load saved chart if any
            ArrayList<String> selectedCategories =
                    savedInstanceState.getStringArrayList("selected_categories");

            // Checked categories go to both the adapter and the bar chart so the list checks and
            // the bars agree after a restore.
            if ( !selectedCategories.isEmpty() ) {
                //add to adapter and bar chart
                categoryAdapter.setSelectedCategories(selectedCategories);
                barChart.setSelectedCategories(selectedCategories);
            }

            //load saved tags if any
            ArrayList<String> tags =
                    savedInstanceState.getStringArrayList("tags");

            // Restored tags are only added when present; an empty list leaves the tag row empty
            // and hidden below.
            if ( !tags.isEmpty() ) {
                tagAdapter.addTags(tags);
            }

            //load saved account filter
            accountIdFilter = savedInstanceState.getLong("accountIdFilter");

            // Keys read here are the ones written in onSaveInstanceState; a rename in one place
            // must be made in the other.
            accountFilterIndex = savedInstanceState.getInt("accountFilterIndex");

            // The list text color follows the filtered account, so it is restored along with the
            // filter.
            int color = savedInstanceState.getInt("accountColor");

            categoryAdapter.setTextColor(color);

            accountFilterBackground = savedInstanceState.getInt("accountFilterBackground");

            ImageView accountFilter = findViewById(R.id.accountFilter);

            // The background comes from the saved resource id, which may be transparent when no
            // account was filtered.
            accountFilter.setBackgroundResource(accountFilterBackground);

        }

        // Any checked category means the bar chart is shown and the pie chart hidden; with none
        // checked the pie chart is shown.
        if ( ! categoryAdapter.getSelectedCategories().isEmpty() ) {
            barChart.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
        } else {
            barChart.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
        }

        // The tag row takes space only when at least one tag filter is active.
        if ( ! tagAdapter.getTags().isEmpty() ) {
            tagsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            tagsRecyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ExpenseCache cache = ExpenseCache.getInstance(this);
        // archiveOld returns how many expenses it moved; only a count above zero triggers a reload
        // for the spinner's period and current tags, otherwise the report shown stays as is.
        int hasArchived = cache.archiveOld();
        if(hasArchived > 0) {
            Spinner spinner = findViewById(R.id.report_period);
            String selectedPeriod = spinner.getSelectedItem().toString();
            loadReport(selectedPeriod , tagAdapter.getTags());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        ArrayList<String> categories = categoryAdapter.getSelectedCategories();
        // Saving the calendar time lets the user come back to the period they navigated to,
        // through savedTime and showPeriod.
        long timeMillis = calendar.getTimeInMillis();
        outState.putStringArrayList("selected_categories", categories);
        outState.putLong("current_time", timeMillis);
        outState.putStringArrayList("tags", tagAdapter.getTags());
        outState.putLong("accountIdFilter", accountIdFilter);
        outState.putInt("accountFilterIndex", accountFilterIndex);
        outState.putInt("accountColor", categoryAdapter.getTextColor());
        outState.putInt("accountFilterBackground", accountFilterBackground);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected: show the period and reload the report
        showPeriod(parent.getItemAtPosition(pos).toString(), 0);
        loadReport(parent.getItemAtPosition(pos).toString(), tagAdapter.getTags());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //Previous view
    public void ClickPreviousPeriod(View v) {
        Spinner spinner = findViewById(R.id.report_period);
        String selected = spinner.getSelectedItem().toString();

        // The calendar must move before loadReport runs, since loadReport takes its date range
        // from the calendar; -1 steps back one day, week, month or year depending on the period.
        showPeriod(selected, -1);

        loadReport(selected, tagAdapter.getTags());

    }

    // Next view
    public void ClickNextPeriod(View v) {

        Spinner spinner = findViewById(R.id.report_period);
        String selected = spinner.getSelectedItem().toString();

        // Same order as the previous arrow, with +1 moving forward one period unit.
        showPeriod(selected, 1);

        loadReport(selected, tagAdapter.getTags());

    }

    //Click position in piechart
    @Override
    public void onValueSelected(Entry entry, Highlight h) {
        // Clicks are ignored while the chart shows its empty placeholder, which has no real slices
        // or total.
        if ( !pieChart.getEmptyPie() ) {

            PieEntry selectedSlice = (PieEntry) entry;

            //calc wedge stats
            Float sliceSum = selectedSlice.getValue();
            // Example: a slice of 25 in a total of 200 gives 12.5, shown as "12" by the integer
            // branch below.
            Float slicePercentage = (sliceSum / pieChart.getCurrentTotalSum() ) * 100 ;
            String percentageNumeric = slicePercentage.toString();
            String p;

            //keep only the first significant decimal if < 1%
            if (slicePercentage < 1 ) {
                //Consider min two decimals to avoid Java showing percentage in exponent fractions
                Pattern pattern = Pattern.compile("(0\\.0*[1-9])\\d*");
                Matcher matcher = pattern.matcher(percentageNumeric);
                if (matcher.matches())
                    p=matcher.group(1);
                else
                    p = "0";
            } else {
                // intValue truncates, so 99.9 percent shows as "99".
                p = Integer.valueOf(slicePercentage.intValue()).toString();
            }

            //concat label and sum to be displayed in middle of chart
            String selectedSliceInfo =  selectedSlice.getLabel() + "\n" + p +"%\n" +
                                        ReportPeriods.formatAmount(sliceSum, settings);
            // Center text is label, percentage and formatted amount on three lines.
            pieChart.setCenterText(selectedSliceInfo);

            PieDataSet set = (PieDataSet) pieChart.getData().getDataSet();

            // The entry's index in the data set picks its slice color, so the chart hole takes the
            // color of the selected slice.
            int fillColor = set.getColor( set.getEntryIndex(entry) );
            pieChart.setHoleColor(fillColor);

        }
    }

    //Report title placeholder, if selected slice is released
    @Override
    public void onNothingSelected() {
        // Set center text with total sum
        pieChart.setCenterText(
                getResources().getText(R.string.total_spending) + "\n" +
                        ReportPeriods.formatAmount(pieChart.getCurrentTotalSum(), settings)
        );
        // Puts back the white hole and the total text that loadReport sets, undoing
        // onValueSelected.
        pieChart.setHoleColor(Color.WHITE);

    }

    //Check button clicked
    @Override
    public void onCategoryToggled(String categoryName, boolean hasZeroSum ) {

        // List of categories currently drawn as bars, tested below to decide add or remove.
        final ArrayList<String> selected = barChart.getSelectedCategories();

        // A category with no spending in the period is only taken out of the list and never added
        // as bars; the adapter is refreshed so its check mark matches.
        if ( hasZeroSum ) {
            // show total values in pieChart only if/when user deselects all.
            selected.remove(categoryName);
            categoryAdapter.notifyDataSetChanged();

        } else {

            // Not yet shown means add: the bar chart queries it with the current tags and account
            // filter; already shown means remove.
            if ( !selected.contains(categoryName)) {
                barChart.addCategory(categoryName, spendingRepository, tagAdapter.getTags(), accountIdFilter);
            } else {
                barChart.removeCategory(categoryName);
            }

        }

        // When the last category is unchecked the bar chart is cleared and the pie chart shown
        // again.
        if ( barChart.getSelectedCategories().isEmpty() ) {
            barChart.clearCategories();
            barChart.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
        } else {
            pieChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);
        }

    }

    //Expand view button clicked
    public void ClickHandleListCategories(View v) {

        ImageView expandView = (ImageView) v;

        // Hiding the list gives the bar chart the full width, so zoom goes to 1 with wider
        // offsets; showing the list zooms to 2. loadReport picks 1 or 3 from the same visibility
        // check.
        if (categoriesRecyclerView.getVisibility() == View.VISIBLE) {
            categoriesRecyclerView.setVisibility(View.GONE);
            expandView.setImageResource(R.drawable.expand_view_left);
            barChart.applyZoom(1f);
            barChart.setExtraOffsets(-50,-50, 5, 2);
        } else {
            categoriesRecyclerView.setVisibility(View.VISIBLE);
            expandView.setImageResource(R.drawable.expand_view_right);
            barChart.applyZoom(2f);
        }

    }

    //handle back button pressed (display reports if not already showing reports)
    public void ClickBackKey(View v) {
        // With the pie chart visible the user is at the top level and the activity closes;
        // otherwise the bar chart view is closed instead.
        if ( pieChart.getVisibility() == View.VISIBLE)
            finish();
        else {
            barChart.clearCategories();
            barChart.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
            categoryAdapter.clearSelection();
            // The list is refilled from the cached cursor, so the totals stay those of the last
            // loadReport and no new query runs.
            categoryAdapter.loadCategories(reportCursor);
            categoryAdapter.notifyDataSetChanged();
            categoriesRecyclerView.invalidate();
        }
    }

    /**
     * i is the step: 0 resets the calendar, -1 or 1 moves it by one unit of the selected period.
     * Only the label and arrows change here; the data comes from loadReport.
     */
    private void showPeriod(String selected, int i) {

        DateFormat dateStyle = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // The locale's medium date pattern is taken so the labels below use the same date style.
        SimpleDateFormat sdf  = (SimpleDateFormat) dateStyle;
        String datePattern;

        TextView currentView = findViewById(R.id.current_period);

        ImageView previous = findViewById(R.id.previous_period);

        ImageView next = findViewById(R.id.next_period);

        //unhide if hidden
        previous.setVisibility(View.VISIBLE);

        next.setVisibility(View.VISIBLE);

        datePattern = sdf.toPattern();

        String thisPeriod;

        //make sure calendar set to current date if user resumed activity
        if ( i == 0 ) {
            //Set calendar to position shown before user minimized activity
            calendar = Calendar.getInstance();

            if ( savedTime != 0) {
                calendar.setTimeInMillis(savedTime);
            }
            savedTime = 0;
        }

        // The spinner text is matched by these exact strings; an entry spelled differently reaches
        // the default branch and gets an empty label.
        switch (selected) {
            case "Daily report": {
                if (i != 0) {
                    calendar.add(Calendar.DATE, i);
                }

                thisPeriod = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                                Locale.getDefault()) + ",\n " +
                        new SimpleDateFormat(datePattern).format(calendar.getTime());
                break;
            }
            case "Weekly report": {
                if (i != 0) {
                    // Adding WEEK_OF_MONTH steps the calendar by whole weeks, 7 days per unit.
                    calendar.add(Calendar.WEEK_OF_MONTH, i);
                }

                // The range is two yyyy/MM/dd strings; the end is the start of the following week,
                // so one day is taken off to label the last day shown.
                String[] period = ReportPeriods.getPeriodRange("Weekly report", calendar);

                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                try {
                    startTime.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(period[0]));
                    endTime.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(period[1]));
                    endTime.add(Calendar.DAY_OF_MONTH, -1); // Show last day in week (not including start of next week)
                    thisPeriod = new SimpleDateFormat(datePattern).format(startTime.getTime()) +
                            "-" + new SimpleDateFormat(datePattern).format(endTime.getTime());
                } catch (ParseException e) {
                    // If either string fails to parse, the raw range strings are shown instead.
                    thisPeriod = period[0] + "-" + period[1];
                }

                break;
            }
            case "Monthly report": {
                if (i != 0) {
                    calendar.add(Calendar.MONTH, i);
                }

                // Label is the full month name and the year, for example a month name followed by
                // a four-digit year.
                thisPeriod = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + new SimpleDateFormat("yyyy").format(calendar.getTime());
                break;
            }
            case "Annual report": {
                if (i != 0) {
                    calendar.add(Calendar.YEAR, i);
                }

                thisPeriod = new SimpleDateFormat("yyyy").format(calendar.getTime());

                break;
            }
            case "Last 7 days": {
                // Rolling windows always end today, so the calendar is reset and the arrows hidden
                // since there is nothing to step through.
                calendar = Calendar.getInstance();
                thisPeriod = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) +
                        ",\n " + new SimpleDateFormat(datePattern).format(calendar.getTime());

                previous.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);

                break;
            }
            case "Last 30 days": {
                calendar = Calendar.getInstance();
                thisPeriod = new SimpleDateFormat(datePattern).format(calendar.getTime());

                previous.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);

                break;
            }
            default: {
                //Should never occur
                thisPeriod = "";
                // The empty label above is what the user sees in this case.
                System.out.println("***Warning: Wrong period!");
                break;
            }
        }

        //Display the date(period)
        currentView.setText(thisPeriod);

    }

    //Filter tags
    public void ClickFilterTags(View v) {

        // The dialog reports picked tags through onTagsSelected.
        TagsFilterDialog tagsFilterDialog = new TagsFilterDialog();
        tagsFilterDialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("title", getApplicationContext().getResources().getString(R.string.filter_tags));
        tagsFilterDialog.setArguments(bundle);
        tagsFilterDialog.show(getSupportFragmentManager(), "FilterTag");

    }

    //Filtered tags selected
    @Override
    public void onTagsSelected(ArrayList<String> tags) {

        // An empty pick changes nothing; otherwise tags are added to those already active, the row
        // is shown and the report reloaded with the full tag list.
        if (! tags.isEmpty()) {
            tagAdapter.addTags(tags);
            tagAdapter.notifyDataSetChanged();
            tagsRecyclerView.setVisibility(View.VISIBLE);
            Spinner spinner = findViewById(R.id.report_period);
            String selectedPeriod = spinner.getSelectedItem().toString();
            loadReport(selectedPeriod , tagAdapter.getTags());
        }

    }

    // Remove a tag
    public void ClickRemoveTag(View v) {

        // The tag name is read from the tag_name view beside the clicked button, so the button
        // must sit in a LinearLayout with that child.
        String tag = ((AutofitTextView) ((LinearLayout)v.getParent()).findViewById(R.id.tag_name)).getText().toString();
        tagAdapter.removeTag(tag);
        tagAdapter.notifyDataSetChanged();
        //Last tag removed hide tags recyclerview
        if (tagAdapter.getItemCount() == 0 ) {
            // The row is hidden once no tags remain; the reload below then runs with an empty tag
            // list.
            tagsRecyclerView.setVisibility(View.GONE);
        }

        //reload report
        Spinner spinner = findViewById(R.id.report_period);
        String selectedPeriod = spinner.getSelectedItem().toString();
        loadReport(selectedPeriod , tagAdapter.getTags());

    }

    //View list of all spendings (held within category_name and current chart period)
    public void ClickViewSpeningsAsList(View view) {
        // Opens the spending list for one category over the period currently shown in the charts.
        final View clickedView = view;

        //get selected category
        String selected_category = ((TextView) ((ViewGroup)clickedView.getParent()).findViewById(R.id.text)).getText().toString();

        //fetch current chart period
        Spinner spinner = findViewById(R.id.report_period);
        // The range comes from the calendar, so the dialog lists the same period as the pie chart
        // and list.
        String period = spinner.getSelectedItem().toString();
        //get period interval for the current calendar position
        String[] selectedPeriod= ReportPeriods.getPeriodRange(period, calendar);

        // Bundle keys are the same as in onBarEntryClick; on close the dialog calls onDismissed.
        CategorySpendingDialog categorySpendingDialog = new CategorySpendingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Category", selected_category);
        bundle.putStringArray("PeriodInterval", selectedPeriod);
        bundle.putStringArrayList("Tags", tagAdapter.getTags());
        bundle.putLong("AccountIdFilter", accountIdFilter);
        categorySpendingDialog.setArguments(bundle);
        categorySpendingDialog.setDismissListener(this);
        categorySpendingDialog.show(getSupportFragmentManager(), "View category spending list");

    }

    @Override
    public void onBarEntryClick(String categoryName, String[] dateBoundaries ) {

        // Unlike the list button, the interval is the one supplied by the clicked bar, not the
        // whole period from the calendar.
        CategorySpendingDialog categorySpendingDialog = new CategorySpendingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Category", categoryName);
        bundle.putStringArray("PeriodInterval", dateBoundaries);
        bundle.putStringArrayList("Tags", tagAdapter.getTags());
        bundle.putLong("AccountIdFilter", accountIdFilter);
        categorySpendingDialog.setArguments(bundle);
        categorySpendingDialog.setDismissListener(this);
        categorySpendingDialog.show(getSupportFragmentManager(), "View bar entry spending list");

    }

    //Filter money account clicked
    public void ClickFilterMoneyAccounts(View v) {

        AccountsFilterDialog accountsFilterDialog = new AccountsFilterDialog();
        ArrayList<String> accountNames = accountManager.getAccountNames();
        // The default entry at index 0 shifts every account one place later than in the account
        // manager's list; accountFilterIndex counts with this shift.
        accountNames.add(0, defaultAccountName);
        // The names are copied into a plain array because the bundle stores a String array.
        String[] displayedAccounts = new String[accountNames.size()];

        for (int i=0; i < accountNames.size(); i++) {
            displayedAccounts[i] = accountNames.get(i);
        }

        Bundle bundle = new Bundle();
        bundle.putStringArray("Accounts List", displayedAccounts);
        bundle.putInt("SelectedIndex", accountFilterIndex);
        accountsFilterDialog.setArguments(bundle);
        accountsFilterDialog.setListener(this);
        accountsFilterDialog.show(getSupportFragmentManager(), "FilterMoneyAccount");

    }

    //Handle selected account
    @Override
    public void onAccountSelected(String account, int i) {

        // The index is kept so the dialog preselects this entry next time.
        accountFilterIndex = i;

        ImageView accountFilter = findViewById(R.id.accountFilter);

        // The default entry clears the filter: id -1, transparent icon background and the
        // secondary text color.
        if ( account.equals(defaultAccountName)) {
            accountIdFilter = -1;
            accountFilter.setBackgroundResource(R.color.transparent);
            accountFilterBackground = R.color.transparent;
            categoryAdapter.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.secondary_text));
        } else {
            // Cash and card get their own icon background and the account's color as list text
            // color; any other account only sets the id, leaving background and text color as they
            // were.
            Category selectedAccount = accountManager.getAccountByName(account);
            if (account.equals(getResources().getString(R.string.cash))) {
                accountFilter.setBackgroundResource(R.color.cash_color);
                accountFilterBackground = R.color.cash_color;
                categoryAdapter.setTextColor(selectedAccount.getColor());
            } else if (account.equals(getResources().getString(R.string.card))) {
                accountFilter.setBackgroundResource(R.color.card_color);
                accountFilterBackground = R.color.card_color;
                categoryAdapter.setTextColor(selectedAccount.getColor());
            }
            accountIdFilter = selectedAccount.getId();
        }

        // The report is reloaded for the spinner's period with the new account filter.
        Spinner spinner = findViewById(R.id.report_period);
        String selectedPeriod = spinner.getSelectedItem().toString();

        //reload report
        loadReport(selectedPeriod , tagAdapter.getTags());

    }

    //CategorySpendingDialog dismissed
    @Override
    public void onDismissed(boolean dataChanged) {

        // Only a dialog that reports changed data triggers a reload; either way a visible bar
        // chart loses its highlight.
        if (dataChanged) { //user modified
            Spinner spinner = findViewById(R.id.report_period);
            String selectedPeriod = spinner.getSelectedItem().toString();
            loadReport(selectedPeriod , tagAdapter.getTags());
        }
        // clear chart selection, if any
        if (barChart.getVisibility() == View.VISIBLE)
            barChart.highlightValues((Highlight[]) null);

    }

    //update reports based on period currently displayed
    private void loadReport(String currentPeriod, ArrayList<String> selectedTags) {

        //get current period interval
        String[] period = ReportPeriods.getPeriodRange(currentPeriod, calendar);

        //update PIE CHART
        reportCursor = spendingRepository.getCategoryTotals(period[0], period[1], selectedTags, accountIdFilter);

        //recreate chart with new data and set centered text
        pieChart.populateChart(reportCursor);
        // loadReport takes its range from the calendar, so showPeriod must have moved it first;
        // the query result feeds the pie chart and the list and is kept in reportCursor. The
        // center text is reset to the new total. The bar chart reloads at zoom 1 when the list is
        // hidden and 3 when it is shown.
        pieChart.setCenterText(
                getResources().getText(R.string.total_spending) + "\n" +
                        ReportPeriods.formatAmount(pieChart.getCurrentTotalSum(), settings)
        );

        //Is categories view visible or gone?
        if (categoriesRecyclerView.getVisibility() == View.GONE )
            barChart.loadPeriod(currentPeriod, calendar, selectedTags, accountIdFilter, spendingRepository, 1f);
        else
            barChart.loadPeriod(currentPeriod, calendar, selectedTags, accountIdFilter, spendingRepository, 3f);

        //update list categories
        categoryAdapter.loadCategories(reportCursor);
        //refresh the list
        categoryAdapter.notifyDataSetChanged();

    }


}
