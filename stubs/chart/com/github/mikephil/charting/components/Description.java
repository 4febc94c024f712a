// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The description switch returned by LineChart.getDescription(). It has no text, so nothing is
 * drawn for it; the app turns it off.
 */
public class Description {
    private boolean _enabled = true;

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }
}
