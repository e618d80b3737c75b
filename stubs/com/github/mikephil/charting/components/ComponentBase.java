/* Stand-in for MPAndroidChart, which no registry serves: only the members Spending Tracker calls. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
