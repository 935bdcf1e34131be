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
 * A dimmed overlay with a clear band of height h whose top left corner is (x, y); the band runs
 * to the right edge and shows the view underneath.
 */
public class RectangleOverlayView extends LinearLayout {
    private float x, y, h;
    private final Paint clearPaint = new Paint();

    public RectangleOverlayView(Context context) {
        this(context, null);
    }

    public RectangleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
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

    public void seth(float h) {
        this.h = h;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        canvas.drawRect(x, y, getWidth(), y + h, clearPaint);
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }
}
