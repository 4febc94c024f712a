// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The legend switch. LineChart draws no legend; the app turns it off.
 */
public class Legend {
    private boolean _enabled = true;

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }
}
