// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.data;

/**
 * One point of a data set.
 */
public class Entry {
    private final float _x;
    private final float _y;

    public Entry(float x, float y) {
        _x = x;
        _y = y;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }
}
