/*
 * A Transaction that repeats, adding a repeat option and the date of its next occurrence, both as
 * strings. advanceDate moves nextDate forward one period, choosing the period by comparing the
 * repeat option with localized string resources. The stored option must therefore equal the
 * resource text of the current language.
 */
package com.dalnomex.spendingtracker.model;

import android.content.Context;

import com.dalnomex.spendingtracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecurringExpense extends Transaction {
    private String nextDate;
    private String repeatOption;

    /**
     * Each constructor hands the shared fields to a Transaction constructor and only adds the two
     * repeat fields.
     */
    public RecurringExpense(long id, String date, String category, String sum, String repeatOption, String nextDate) {
        super(id, date, category, sum);
        this.repeatOption = repeatOption;
        this.nextDate = nextDate;
    }

    public RecurringExpense(String date, String category, String sum, String repeatOption, String nextDate) {
        super(date, category, sum);
        this.repeatOption = repeatOption;
        this.nextDate = nextDate;
    }

    public RecurringExpense(String date, String category, String sum, String note, String tagOne, String tagTwo, String tagThree, long accountId, String repeatOption, String nextDate) {
        super(date, category, sum, note, tagOne, tagTwo, tagThree, accountId);
        this.repeatOption = repeatOption;
        this.nextDate = nextDate;
    }

    public String getRepeatOption() {
        return repeatOption;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String date) {
        this.nextDate = date;
    }

    public void advanceDate(Context context) {
        Calendar cal = Calendar.getInstance();
        // Parsed with the default locale but formatted with Locale.US below, so the stored text
        // keeps the "yyyy/MM/dd HH:mm:ss" form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(getNextDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        if (repeatOption.equals(context.getResources().getString(R.string.repeat_daily))) {
            cal.add(Calendar.DATE, 1);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_weekly))) {
            // Adding to WEEK_OF_MONTH moves the date seven days per unit.
            cal.add(Calendar.WEEK_OF_MONTH, 1);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_2_weeks))) {
            cal.add(Calendar.WEEK_OF_MONTH, 2);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_monthly))) {
            // Calendar clamps to the end of the month; for example, the 31st followed by a 30-day
            // month lands on the 30th.
            cal.add(Calendar.MONTH, 1);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_working_days))) {
            // Moves one day ahead, then skips a weekend. Friday becomes Saturday plus two, giving
            // Monday; Saturday becomes Sunday plus one, also giving Monday.
            cal.add(Calendar.DATE, 1);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (day == cal.SATURDAY) {
                cal.add(Calendar.DATE, 2);
            } else if (day == cal.SUNDAY) {
                cal.add(Calendar.DATE, 1);
            }
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_2_months))) {
            cal.add(Calendar.MONTH, 2);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_3_months))) {
            cal.add(Calendar.MONTH, 3);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_6_months))) {
            cal.add(Calendar.MONTH, 6);
        } else if (repeatOption.equals(context.getResources().getString(R.string.repeat_yearly))) {
            cal.add(Calendar.YEAR, 1);
        }
        // An option that matches no resource leaves the date unchanged apart from this
        // reformatting.
        setNextDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(cal.getTime()));
    }
}
