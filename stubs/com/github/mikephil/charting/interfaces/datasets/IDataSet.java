/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.interfaces.datasets;

public interface IDataSet {
    String getLabel();
}
