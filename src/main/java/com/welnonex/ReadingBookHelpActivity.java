/*
 * Shows a help overlay whose RectangleOverlayView is placed from x, y and h values passed by the
 * caller. On first creation those values come from the intent extras, and are 0 when there are no
 * extras. After recreation they come from the state saved in onSaveInstanceState. Touching the
 * overlay finishes with result code 333, while the OK button finishes without setting a result.
 */
package com.welnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;
import com.model.RectangleOverlayView;

public class ReadingBookHelpActivity extends Activity {
	
	private RectangleOverlayView viewReadingBook;
	TextView txt_help;

	ImageView btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help_readingbook);
		
		float w = getWindowManager().getDefaultDisplay().getWidth() ;
		
		viewReadingBook = (RectangleOverlayView) findViewById(R.id.Overlay_readingbook);
		
		txt_help = (TextView) findViewById(R.id.txt_help_readingbook);
		txt_help.setTypeface(MainActivity.font_app3(getApplicationContext()));
		
		btn_ok = (ImageView) findViewById(R.id.btn_ok_readingbook);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		viewReadingBook.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The first touch event on the overlay ends the screen with 333, which a caller
				// that started it for a result receives.
				setResult(333);
				finish();
				return false;
			}
		});
		
		// Each of the three blocks picks its source the same way: the extras on first creation,
		// the saved state afterwards. A bundle without the key gives 0 from getInt or getFloat.
		if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                viewReadingBook.setx(0);
            } else {
                int x= extras.getInt("x");
                viewReadingBook.setx(x);
            }
        } else {
        	// onSaveInstanceState always writes x, y and h as a boxed Integer, Integer and Float,
        	// so these casts match what was stored.
        	viewReadingBook.setx((Integer) savedInstanceState.getSerializable("x"));
        }
		
		if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
            	viewReadingBook.sety(0);
            } else {
            	int y= extras.getInt("y");
            	viewReadingBook.sety(y);
            }
        } else {
        	viewReadingBook.sety((Integer) savedInstanceState.getSerializable("y"));
        }
		
		if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
            	viewReadingBook.seth(0);
            } else {
            	float h= extras.getFloat("h");
            	viewReadingBook.seth(h);
            }
        } else {
        	viewReadingBook.seth((Float) savedInstanceState.getSerializable("h"));
        }
	}

	/**
	 * Stores the extras' x, y and h in the saved state that a recreated screen reads them from.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("x", getIntent().getIntExtra("x", 0));
		outState.putSerializable("y", getIntent().getIntExtra("y", 0));
		outState.putSerializable("h", getIntent().getFloatExtra("h", 0));
	}
}
