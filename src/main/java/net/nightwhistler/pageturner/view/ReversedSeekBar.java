package net.nightwhistler.pageturner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ReversedSeekBar extends SeekBar{
	
	/**
	 * Drawing and touch handling both read this flag, so the thumb stays where touches land.
	 */
	public boolean isReversed=true;

	public ReversedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas c) {
	    // Mirror the bar horizontally around its center
	    if(isReversed){
	        c.scale(-1, 1, getWidth()/2.0F, getHeight()/2.0F);
	    }
	    super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Mirror the touch position to match the reversed drawing
	    if(isReversed){
	        // With width 200, a touch at x=50 reaches SeekBar as x=150.
	        event.setLocation(getWidth() - event.getX() , event.getY());
	    }
	    return super.onTouchEvent(event);
	}

}
