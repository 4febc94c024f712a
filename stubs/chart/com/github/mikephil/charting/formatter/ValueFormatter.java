// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Turns axis and entry values into label text. The app overrides getFormattedValue.
 */
public class ValueFormatter {
    private final DecimalFormat _format = new DecimalFormat("0.##");

    public String getFormattedValue(float value) {
        return _format.format(value);
    }
}
