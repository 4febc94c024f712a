// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The data sets a LineChart shows, in the order given.
 */
public class LineData {
    private final List<ILineDataSet> _dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        _dataSets = dataSets;
    }

    public int getDataSetCount() {
        return _dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return _dataSets.get(index);
    }
}
