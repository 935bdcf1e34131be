/*
 * Shows a single-step help overlay. A CircleOverlayView circle is placed from the launching
 * intent's float extras x, y and r, beside a help text set in the app typeface. The OK image or
 * any touch on the overlay closes the screen without setting a result. onSaveInstanceState copies
 * the intent's x, y and r into the saved state, and a recreated screen reads the circle from there
 * instead of from the extras.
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
import com.model.CircleOverlayView;

public class libraryHelpActivity extends Activity {
    private CircleOverlayView viewsettingBook;
    TextView txt_help;
    ImageView btn_ok;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_lib);


        viewsettingBook = (CircleOverlayView) findViewById(R.id.cicleOverlay_book_setting);

        txt_help=(TextView)findViewById(R.id.txt_help_book_setting);
        txt_help.setTypeface(MainActivity.font_app3(getApplicationContext()));

        btn_ok=(ImageView)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Closes on the first touch event of any kind. Returning false does not consume it.
        viewsettingBook.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        /**
         * If activity is created from fresh
         */
        if(savedInstanceState == null)
        {
            // Each of the three blocks reads the extras anew. getFloat yields 0 for a missing key,
            // the same as having no extras.
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                viewsettingBook.setx(0);
            } else {
                float x= extras.getFloat("x");
                viewsettingBook.setx(x);
            }
        }
        else
        {
            // Unboxes the Float saved under "x"; y and r below are restored the same way.
            viewsettingBook.setx((float) savedInstanceState.getSerializable("x"));
        }

        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                viewsettingBook.sety(0);
            } else {
                float y= extras.getFloat("y");
                viewsettingBook.sety(y);
            }
        }
        else
        {
            viewsettingBook.sety((float) savedInstanceState.getSerializable("y"));
        }

        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // Without extras the radius is 0, after x and y were also set to 0.
                viewsettingBook.set_Radius(0);
            } else {
                float r= extras.getFloat("r");
                viewsettingBook.set_Radius(r);
            }
        }
        else
        {
            viewsettingBook.set_Radius((float) savedInstanceState.getSerializable("r"));
        }

    }

    /**
     * Stores the extras' x, y and r in the saved state that a recreated screen reads them from.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A missing extra is saved as 0, matching the fresh-start default.
        outState.putSerializable("x", getIntent().getFloatExtra("x", 0));
        outState.putSerializable("y", getIntent().getFloatExtra("y", 0));
        outState.putSerializable("r", getIntent().getFloatExtra("r", 0));
    }
}
