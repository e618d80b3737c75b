/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** The data sets of a chart, kept in the list they were given in. */
public abstract class ChartData<T extends IDataSet> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * An index out of range throws here, though MPAndroidChart returns null.
     */
    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public T getDataSetByLabel(String label, boolean ignoreCase) {
        for (T set : dataSets) {
            if (ignoreCase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel())) {
                return set;
            }
        }
        return null;
    }

    public boolean removeDataSet(T dataSet) {
        return dataSets.remove(dataSet);
    }

    public void setValueTextSize(float size) {
    }
}
