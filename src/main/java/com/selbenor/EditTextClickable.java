/*
 * Listens for a finger lifted over one of the field's compound drawables and reports which side
 * was tapped. onTouchEvent reacts only when a listener is set and the action is ACTION_UP, and
 * drawableAt turns the tap point into a side. When a drawable was hit, the event is passed to
 * EditText as a cancel.
 */
package com.selbenor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports taps on its compound drawables to a DrawableClickListener.
 */
public class EditTextClickable extends EditText {
    private DrawableClickListener clickListener;

    public EditTextClickable(Context context) {
        super(context);
    }

    public EditTextClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextClickable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
            if (target != null) {
                clickListener.onClick(target);
                // EditText then handles the gesture as cancelled rather than as a tap on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition drawableAt(int x, int y) {
        // The array order is left, top, right, bottom. Left and right are tested first, so they
        // win in corners. For example, with padding 16 and a 48-wide right drawable on a 300-wide
        // view, any x of 236 or more matches RIGHT.
        Drawable[] d = getCompoundDrawables();
        if (d[0] != null && x <= getPaddingLeft() + d[0].getBounds().width())
            return DrawableClickListener.DrawablePosition.LEFT;
        if (d[2] != null && x >= getWidth() - getPaddingRight() - d[2].getBounds().width())
            return DrawableClickListener.DrawablePosition.RIGHT;
        if (d[1] != null && y <= getPaddingTop() + d[1].getBounds().height())
            return DrawableClickListener.DrawablePosition.TOP;
        if (d[3] != null && y >= getHeight() - getPaddingBottom() - d[3].getBounds().height())
            return DrawableClickListener.DrawablePosition.BOTTOM;
        return null;
    }
}
