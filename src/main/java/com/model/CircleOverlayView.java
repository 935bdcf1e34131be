/*
 * Fills the view with translucent black in an offscreen layer, erases a circle from that layer,
 * and then draws the children on top. Each setter stores one value and triggers a redraw.
 */
package com.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A dimmed overlay with a clear circle, centred at (x, y) with the given radius, that shows the
 * view underneath.
 */
public class CircleOverlayView extends LinearLayout {
    /**
     * Coordinates are in the view's own pixels. All three start at 0, so no hole shows until a
     * radius is set.
     */
    private float x, y, radius;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleOverlayView(Context context) {
        this(context, null);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // CLEAR mode erases the pixels under the circle instead of painting them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setx(float x) {
        this.x = x;
        invalidate();
    }

    public void sety(float y) {
        this.y = y;
        invalidate();
    }

    public void set_Radius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer confines the erase to the dim fill; without it, the circle would
        // erase what lies beneath in the window.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Alpha 200 out of 255 leaves the content behind faintly visible.
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        canvas.drawCircle(x, y, radius, clearPaint);
        canvas.restoreToCount(layer);
        // Children are drawn after the layer is restored, so they sit above the dim fill and are
        // not darkened.
        super.dispatchDraw(canvas);
    }
}
