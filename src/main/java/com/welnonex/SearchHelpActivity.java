/*
 * Shows a help overlay whose CircleOverlayView circle is placed from float extras x, y and r in
 * the launching intent, with a help text set in the app typeface. Tapping the OK image or touching
 * the overlay closes the screen. On recreation the circle comes from the x, y and r that
 * onSaveInstanceState copied out of the intent, not from the extras.
 */
package com.welnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;
import com.model.CircleOverlayView;

public class SearchHelpActivity extends Activity {
    private CircleOverlayView ViewSearch;
    TextView txt_help;
    ImageView btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_search);

        /*Circle overlay defination*/
        Display display = getWindowManager().getDefaultDisplay();

        float width=display.getWidth();

        ViewSearch = (CircleOverlayView) findViewById(R.id.cicleOverlay_search);

        txt_help=(TextView)findViewById(R.id.txt_help_search);
        txt_help.setTypeface(MainActivity.font_app3(getApplicationContext()));

        btn_ok=(ImageView)findViewById(R.id.btn_ok_search);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any touch event, not only a tap, closes the screen. Returning false leaves the event
        // unconsumed.
        ViewSearch.setOnTouchListener(new View.OnTouchListener() {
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
            // getFloat returns 0 for an absent key, so a missing x extra gives the same 0 as
            // having no extras at all.
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                ViewSearch.setx(0);
            } else {
                float x= extras.getFloat("x");
                ViewSearch.setx(x);
            }
        }
        else
        {
            // The cast unboxes the Float that onSaveInstanceState stored under "x".
            ViewSearch.setx((float) savedInstanceState.getSerializable("x"));
        }

        // The same fresh-or-restored choice repeats for y and then r, each one reading the extras
        // again.
        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                ViewSearch.sety(0);
            } else {
                float y= extras.getFloat("y");
                ViewSearch.sety(y);
            }
        }
        else
        {
            ViewSearch.sety((float) savedInstanceState.getSerializable("y"));
        }

        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // With no extras the circle has radius 0, at the 0, 0 position set above.
                ViewSearch.set_Radius(0);
            } else {
                float r= extras.getFloat("r");
                ViewSearch.set_Radius(r);
            }
        }
        else
        {
            ViewSearch.set_Radius((float) savedInstanceState.getSerializable("r"));
        }

    }

    /**
     * Stores the extras' x, y and r in the saved state that a recreated screen reads them from.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getFloatExtra falls back to 0 for a missing extra, which matches the value the
        // fresh-start path uses.
        outState.putSerializable("x", getIntent().getFloatExtra("x", 0));
        outState.putSerializable("y", getIntent().getFloatExtra("y", 0));
        outState.putSerializable("r", getIntent().getFloatExtra("r", 0));
    }
}
