// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A line data set as the chart reads it. setVisible is the app's call; the getters are what
 * LineChart draws from.
 */
public interface ILineDataSet {
    void setVisible(boolean visible);

    boolean isVisible();

    List<Entry> getEntries();

    LineDataSet.Mode getMode();

    int getColor();

    int getFillColor();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    boolean isDrawCirclesEnabled();

    boolean isDrawValuesEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
