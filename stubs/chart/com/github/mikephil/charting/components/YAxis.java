// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right of the plot. Both show the same value range.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    private boolean _hasAxisMinimum = false;
    private float _axisMinimum;

    /**
     * Fixes the bottom of the value range; without it the smallest entry value is used.
     */
    public void setAxisMinimum(float min) {
        _hasAxisMinimum = true;
        _axisMinimum = min;
    }

    public boolean hasAxisMinimum() {
        return _hasAxisMinimum;
    }

    public float getAxisMinimum() {
        return _axisMinimum;
    }
}
