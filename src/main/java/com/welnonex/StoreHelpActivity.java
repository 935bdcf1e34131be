/*
 * Runs a two-step help overlay. The first CircleOverlayView is placed from the intent's x, y and r
 * extras, and the second is centered on the bottom edge of the display with a radius of half the
 * display width. The OK button or a touch on the first circle hides it, shows the second and swaps
 * the help text. After that, OK or a touch on the second circle sets result code 333 and closes.
 * isFirst tracks which step is showing, and only the first circle's values are saved for
 * recreation.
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

public class StoreHelpActivity extends Activity {
    private CircleOverlayView Circleview,Circleview2;
    private TextView txt_help;
    ImageView btn_ok;
    /**
     * Starts true and is set false once the second step shows. It is not saved, so a recreated
     * screen starts again at the first step.
     */
    boolean isFirst=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_store);

        /*Circle overlay defination*/

        Circleview = (CircleOverlayView) findViewById(R.id.cicleOverlay);
        Circleview2 = (CircleOverlayView) findViewById(R.id.cicleOverlay2);

        txt_help=(TextView)findViewById(R.id.txt_help);
        txt_help.setTypeface(MainActivity.font_app3(getApplicationContext()));

        btn_ok=(ImageView)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first circle's touch listener repeats this same step change, so editing one
                // of them means editing the other.
                if(isFirst)
                {
                    Circleview.setVisibility(View.INVISIBLE);
                    Circleview2.setVisibility(View.VISIBLE);
                    txt_help.setText(getResources().getString(R.string.help_bottombar));
                    isFirst=false;
                }
                else
                {
                    // 333 is set only when leaving from the second step. This is the code the
                    // launching screen receives as the result.
                    setResult(333);
                    finish();
                }
            }
        });

        Circleview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Circleview.setVisibility(View.INVISIBLE);
                Circleview2.setVisibility(View.VISIBLE);
                txt_help.setText(getResources().getString(R.string.help_bottombar));
                isFirst=false;
                // Returning false leaves the touch unconsumed, and any touch event triggers the
                // step change.
                return false;
            }
        });

        Circleview2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setResult(333);
                finish();
                return false;
            }
        });

        /**
         * If activity is created from fresh
         */
        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                Circleview.setx(0);
            } else {
                // getFloat gives 0 when the key is absent, so a missing x extra behaves like
                // having no extras.
                float x= extras.getFloat("x");
                Circleview.setx(x);
            }
        }
        else
        {
            // Unboxes the Float that onSaveInstanceState stored under "x". The y and r blocks
            // below follow the same pattern.
            Circleview.setx((float) savedInstanceState.getSerializable("x"));
        }

        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                Circleview.sety(0);
            } else {
                float y= extras.getFloat("y");
                Circleview.sety(y);
            }
        }
        else
        {
            Circleview.sety((float) savedInstanceState.getSerializable("y"));
        }

        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                Circleview.set_Radius(0);
            } else {
                float r= extras.getFloat("r");
                Circleview.set_Radius(r);
            }
        }
        else
        {
            Circleview.set_Radius((float) savedInstanceState.getSerializable("r"));
        }




        // The second circle is recomputed from the display on every create instead of being saved.
        // For example, a 1080x1920 display gives center (540, 1920) and radius 540, which is half
        // a circle rising from the bottom edge.
        float width=getWindowManager().getDefaultDisplay().getWidth();
        float height=getWindowManager().getDefaultDisplay().getHeight();
        Circleview2.setx(width/2);
        Circleview2.sety(height);

        Circleview2.set_Radius(width/2);
    }

    /**
     * Stores the extras' x, y and r in the saved state that a recreated screen reads them from.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first circle's extras are saved, with 0 for any that are missing.
        outState.putSerializable("x", getIntent().getFloatExtra("x", 0));
        outState.putSerializable("y", getIntent().getFloatExtra("y", 0));
        outState.putSerializable("r", getIntent().getFloatExtra("r", 0));
    }


}
