// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.highlight;

/**
 * A selected entry: its values, the index of its data set and its x position in view pixels.
 */
public class Highlight {
    private final float _x;
    private final float _y;
    private final int _dataSetIndex;
    private final float _xPx;

    public Highlight(float x, float y, int dataSetIndex, float xPx) {
        _x = x;
        _y = y;
        _dataSetIndex = dataSetIndex;
        _xPx = xPx;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public int getDataSetIndex() {
        return _dataSetIndex;
    }

    public float getXPx() {
        return _xPx;
    }
}
