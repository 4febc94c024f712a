// Stand-in for the com.github.mikephil.charting chart library, written for this app from its
// calls. It holds only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis. LineChart draws it below the plot, the one position there is.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition _position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        _position = position;
    }

    public XAxisPosition getPosition() {
        return _position;
    }
}
