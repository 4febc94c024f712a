// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain view that draws the visible data sets of its LineData as lines scaled to the view,
 * with the left and right axis labels beside the plot and the x axis labels below it. A tap
 * selects the entry nearest by x and reports it to the OnChartValueSelectedListener.
 */
public class LineChart extends View {

    // labels per axis, evenly spaced over the value range
    private static final int LABEL_COUNT = 5;

    private LineData _data;
    private final YAxis _leftAxis = new YAxis();
    private final YAxis _rightAxis = new YAxis();
    private final XAxis _xAxis = new XAxis();
    private final Legend _legend = new Legend();
    private final Description _description = new Description();
    private final ValueFormatter _entryFormatter = new ValueFormatter();
    private String _noDataText = "No chart data available.";
    private int _noDataTextColor = Color.GRAY;
    private OnChartValueSelectedListener _listener;
    private Highlight[] _highlights;

    private final float _density;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path _path = new Path();
    private final Path _fillPath = new Path();
    // plot area and value range, set by layoutFrame()
    private final RectF _frame = new RectF();
    private float _xMin;
    private float _xMax;
    private float _yMin;
    private float _yMax;
    private float _downX;
    private float _downY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        _density = getResources().getDisplayMetrics().density;
        _paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Null shows the no-data text. Any highlight is cleared.
     */
    public void setData(LineData data) {
        _data = data;
        _highlights = null;
        invalidate();
    }

    public LineData getData() {
        return _data;
    }

    public void setNoDataText(String text) {
        _noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        _noDataTextColor = color;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        _listener = listener;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? _leftAxis : _rightAxis;
    }

    public XAxis getXAxis() {
        return _xAxis;
    }

    public Legend getLegend() {
        return _legend;
    }

    public Description getDescription() {
        return _description;
    }

    /**
     * Everything is computed while drawing, so this only redraws.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Draws the given highlights; null clears them. The listener is not called.
     */
    public void highlightValues(Highlight[] highlights) {
        _highlights = highlights;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = event.getX();
                _downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - _downX) <= slop && Math.abs(event.getY() - _downY) <= slop) {
                    selectNearest(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * Selects the visible entry nearest to the tap by x; among entries at the same x the one
     * nearest by y wins.
     */
    private void selectNearest(float touchX, float touchY) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        if (layoutFrame()) {
            for (int i = 0; i < _data.getDataSetCount(); i++) {
                ILineDataSet set = _data.getDataSetByIndex(i);
                if (!set.isVisible())
                    continue;
                for (Entry e : set.getEntries()) {
                    float dx = Math.abs(toPx(e.getX()) - touchX);
                    float dy = Math.abs(toPy(e.getY()) - touchY);
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        best = e;
                        bestSet = i;
                        bestDx = dx;
                        bestDy = dy;
                    }
                }
            }
        }

        if (best == null) {
            _highlights = null;
            invalidate();
            if (_listener != null)
                _listener.onNothingSelected();
            return;
        }
        Highlight highlight = new Highlight(best.getX(), best.getY(), bestSet, toPx(best.getX()));
        _highlights = new Highlight[] { highlight };
        invalidate();
        if (_listener != null)
            _listener.onValueSelected(best, highlight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _paint.setStyle(Paint.Style.FILL);
        if (!layoutFrame()) {
            _paint.setColor(_noDataTextColor);
            _paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(_noDataText, getWidth() / 2f, getHeight() / 2f, _paint);
            return;
        }

        float gap = 4 * _density;
        drawYAxis(canvas, _leftAxis, _frame.left, Paint.Align.RIGHT, -gap);
        drawYAxis(canvas, _rightAxis, _frame.right, Paint.Align.LEFT, gap);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(_frame);
        for (int i = 0; i < _data.getDataSetCount(); i++) {
            ILineDataSet set = _data.getDataSetByIndex(i);
            if (set.isVisible() && !set.getEntries().isEmpty())
                drawDataSet(canvas, set);
        }
        drawHighlights(canvas);
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float labelOffset) {
        if (!axis.isEnabled())
            return;
        _paint.setStrokeWidth(_density);
        _paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(x, _frame.top, x, _frame.bottom, _paint);
        _paint.setTextAlign(align);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = _yMin + (_yMax - _yMin) * i / (LABEL_COUNT - 1);
            float y = toPy(value);
            if (axis.isDrawGridLinesEnabled()) {
                _paint.setColor(axis.getAxisLineColor());
                canvas.drawLine(_frame.left, y, _frame.right, y, _paint);
            }
            _paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value), x + labelOffset, y + _paint.getTextSize() / 3, _paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!_xAxis.isEnabled())
            return;
        _paint.setStrokeWidth(_density);
        _paint.setColor(_xAxis.getAxisLineColor());
        canvas.drawLine(_frame.left, _frame.bottom, _frame.right, _frame.bottom, _paint);
        _paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = _xMin + (_xMax - _xMin) * i / (LABEL_COUNT - 1);
            float x = toPx(value);
            if (_xAxis.isDrawGridLinesEnabled()) {
                _paint.setColor(_xAxis.getAxisLineColor());
                canvas.drawLine(x, _frame.top, x, _frame.bottom, _paint);
            }
            _paint.setColor(_xAxis.getTextColor());
            canvas.drawText(_xAxis.getValueFormatter().getFormattedValue(value), x, _frame.bottom + _paint.getFontSpacing(), _paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        _path.reset();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = toPx(entries.get(i).getX());
            float y = toPy(entries.get(i).getY());
            if (i == 0) {
                _path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prevX + x) / 2;
                _path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                _path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }

        if (set.isDrawFilledEnabled()) {
            _fillPath.set(_path);
            _fillPath.lineTo(prevX, _frame.bottom);
            _fillPath.lineTo(toPx(entries.get(0).getX()), _frame.bottom);
            _fillPath.close();
            _paint.setStyle(Paint.Style.FILL);
            _paint.setColor(set.getFillColor());
            canvas.drawPath(_fillPath, _paint);
        }
        if (set.getLineWidth() > 0) {
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(set.getLineWidth() * _density);
            _paint.setColor(set.getColor());
            canvas.drawPath(_path, _paint);
        }

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(set.getColor());
        _paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = toPx(e.getX());
            float y = toPy(e.getY());
            if (set.isDrawCirclesEnabled())
                canvas.drawCircle(x, y, 3 * _density, _paint);
            if (set.isDrawValuesEnabled())
                canvas.drawText(_entryFormatter.getFormattedValue(e.getY()), x, y - 5 * _density, _paint);
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (_highlights == null)
            return;
        for (Highlight h : _highlights) {
            if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= _data.getDataSetCount())
                continue;
            ILineDataSet set = _data.getDataSetByIndex(h.getDataSetIndex());
            if (!set.isVisible())
                continue;
            _paint.setStrokeWidth(set.getHighlightLineWidth() * _density);
            _paint.setColor(set.getHighLightColor());
            float x = toPx(h.getX());
            canvas.drawLine(x, _frame.top, x, _frame.bottom, _paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                float y = toPy(h.getY());
                canvas.drawLine(_frame.left, y, _frame.right, y, _paint);
            }
        }
    }

    /**
     * Sets the value range from all data sets (so hiding one keeps the scale) and the plot area
     * inside the axis labels. Returns false when there is no data or no entry.
     */
    private boolean layoutFrame() {
        if (_data == null)
            return false;
        boolean hasEntry = false;
        _xMin = Float.MAX_VALUE;
        _yMin = Float.MAX_VALUE;
        _xMax = -Float.MAX_VALUE;
        _yMax = -Float.MAX_VALUE;
        for (int i = 0; i < _data.getDataSetCount(); i++) {
            for (Entry e : _data.getDataSetByIndex(i).getEntries()) {
                hasEntry = true;
                _xMin = Math.min(_xMin, e.getX());
                _xMax = Math.max(_xMax, e.getX());
                _yMin = Math.min(_yMin, e.getY());
                _yMax = Math.max(_yMax, e.getY());
            }
        }
        if (!hasEntry)
            return false;
        if (_leftAxis.hasAxisMinimum())
            _yMin = _leftAxis.getAxisMinimum();
        if (_yMax <= _yMin)
            _yMax = _yMin + 1;
        if (_xMax <= _xMin) {
            _xMin -= 0.5f;
            _xMax += 0.5f;
        }

        float pad = 8 * _density;
        float textHeight = _paint.getFontSpacing();
        float left = pad + labelWidth(_leftAxis);
        float right = getWidth() - pad - labelWidth(_rightAxis);
        float bottom = getHeight() - pad - (_xAxis.isEnabled() ? textHeight : 0);
        _frame.set(left, pad + textHeight / 2, Math.max(left + 1, right), Math.max(pad + textHeight, bottom));
        return true;
    }

    private float labelWidth(AxisBase axis) {
        if (!axis.isEnabled())
            return 0;
        float width = 0;
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = _yMin + (_yMax - _yMin) * i / (LABEL_COUNT - 1);
            width = Math.max(width, _paint.measureText(axis.getValueFormatter().getFormattedValue(value)));
        }
        return width + 4 * _density;
    }

    private float toPx(float x) {
        return _frame.left + (x - _xMin) / (_xMax - _xMin) * _frame.width();
    }

    private float toPy(float y) {
        return _frame.bottom - (y - _yMin) / (_yMax - _yMin) * _frame.height();
    }
}
