package com.dalnomex.spendingtracker.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates in the format the app stores them in
 */
public class DateFormatter {
    /**
     * Locale.US keeps the stored digits and separators the same on every device locale.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date);
    }
}
