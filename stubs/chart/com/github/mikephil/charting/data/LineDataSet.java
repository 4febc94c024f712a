// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A list of entries with the styling LineChart uses to draw them. Widths are in dp.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode {
        // default: straight segments between entries
        LINEAR,
        // curves that leave and reach each entry horizontally
        HORIZONTAL_BEZIER
    }

    private final List<Entry> _entries;
    private boolean _visible = true;
    private Mode _mode = Mode.LINEAR;
    private int _color = Color.GRAY;
    private int _fillColor = Color.GRAY;
    private float _lineWidth = 1;
    private boolean _drawFilled = false;
    private boolean _drawCircles = true;
    private boolean _drawValues = true;
    private int _highLightColor = Color.DKGRAY;
    private float _highlightLineWidth = 1;
    private boolean _drawHorizontalHighlightIndicator = true;

    /**
     * The label is not kept: the chart draws no legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        _entries = entries;
    }

    @Override
    public List<Entry> getEntries() {
        return _entries;
    }

    @Override
    public void setVisible(boolean visible) {
        _visible = visible;
    }

    @Override
    public boolean isVisible() {
        return _visible;
    }

    public void setMode(Mode mode) {
        _mode = mode;
    }

    @Override
    public Mode getMode() {
        return _mode;
    }

    public void setColor(int color) {
        _color = color;
    }

    @Override
    public int getColor() {
        return _color;
    }

    public void setFillColor(int color) {
        _fillColor = color;
    }

    @Override
    public int getFillColor() {
        return _fillColor;
    }

    /**
     * A width of 0 or less draws no line at all.
     */
    public void setLineWidth(float width) {
        _lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return _lineWidth;
    }

    public void setDrawFilled(boolean enabled) {
        _drawFilled = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return _drawFilled;
    }

    public void setDrawCircles(boolean enabled) {
        _drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return _drawCircles;
    }

    public void setDrawValues(boolean enabled) {
        _drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return _drawValues;
    }

    public void setHighLightColor(int color) {
        _highLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return _highLightColor;
    }

    public void setHighlightLineWidth(float width) {
        _highlightLineWidth = width;
    }

    @Override
    public float getHighlightLineWidth() {
        return _highlightLineWidth;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        _drawHorizontalHighlightIndicator = enabled;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return _drawHorizontalHighlightIndicator;
    }
}
