// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * What XAxis and YAxis share. Grid lines are drawn in the axis line colour.
 */
public class AxisBase {
    private boolean _enabled = true;
    private int _textColor = Color.DKGRAY;
    private int _axisLineColor = Color.GRAY;
    private boolean _drawGridLines = true;
    private ValueFormatter _valueFormatter = new ValueFormatter();

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setTextColor(int color) {
        _textColor = color;
    }

    public int getTextColor() {
        return _textColor;
    }

    public void setAxisLineColor(int color) {
        _axisLineColor = color;
    }

    public int getAxisLineColor() {
        return _axisLineColor;
    }

    public void setDrawGridLines(boolean enabled) {
        _drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return _drawGridLines;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        _valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return _valueFormatter;
    }
}
