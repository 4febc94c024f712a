// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a tap on the chart selects an entry or selects nothing.
 */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry entry, Highlight highlight);

    void onNothingSelected();
}
