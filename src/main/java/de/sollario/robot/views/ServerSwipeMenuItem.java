/*
 * Rectangle that acts as a swipe-menu button: draw fills its bounds with the primary color and
 * paints an icon chosen from its ServerSwipeAction, and hit tests a point against the same bounds.
 * The bounds come from the RectF superclass, while the separately passed width sets the icon's
 * horizontal extent from the left edge. The stored context supplies the color, icon bitmap and
 * display metrics used for drawing.
 */
package de.sollario.robot.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import de.sollario.robot.R;
import de.sollario.robot.enums.ServerSwipeAction;

public class ServerSwipeMenuItem extends RectF {

    /**
     * Margin in dp, converted to pixels in draw and used to inset the icon on every side.
     */
    private static final int ICON_MARGIN = 12;

    private ServerSwipeAction _action;
    private int _width;
    private Context _context;

    public ServerSwipeMenuItem(float left, float top, float right, float bottom, ServerSwipeAction action, int width, Context context) {
        super(left, top, right, bottom);

        _action = action;
        _width = width;
        _context = context;
    }

    public void setServerSwipeAction(ServerSwipeAction action) {
        _action = action;
    }

    public ServerSwipeAction getServerSwipeAction() {
        return _action;
    }

    public void draw(Canvas canvas) {

        Paint paint = new Paint();
        Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), getIcon());
        float iconMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_MARGIN, _context.getResources().getDisplayMetrics());
        paint.setColor(_context.getResources().getColor(R.color.colorPrimary));

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawRect(this, paint);

        // Example: at density 2 the 12 dp margin is 24 px, so with left 0, top 0, bottom 100 and
        // width 100 the icon is scaled into (24,24)-(76,76).
        RectF iconRect = new RectF(this.left + iconMargin, this.top + iconMargin, this.left + _width - iconMargin, this.bottom - iconMargin);

        canvas.drawBitmap(bitmap, null, iconRect, paint);
    }

    public boolean hit(float x, float y) {

        // All four edges count as inside.
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    private int getIcon() {

        int icon;

        // Reset and WoL get dedicated icons, and every other action falls back to the edit icon; a
        // null action throws NullPointerException here.
        switch (_action) {

            case Reset:
                icon = R.drawable.ic_reset_white;
                break;
            case WoL:
                icon = R.drawable.ic_wol_white;
                break;
            default:
                icon = R.drawable.ic_edit;
        }

        return icon;
    }
}
