/*
 * Turns a value into a label for the chart's amount axes. DecimalFormat rounds half-even by
 * default, so 2.5 shows as 2, 3.5 as 4, and 1234567 as 1,234,567 in an English locale.
 */
package com.dalnomex.spendingtracker.model.report;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class AmountValueFormatter implements IAxisValueFormatter {
    // Format axis values as whole numbers with grouping separators
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return decimalFormat.format(value);
    }
}
