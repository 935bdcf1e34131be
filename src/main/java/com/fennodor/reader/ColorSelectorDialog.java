/*
 * Shows four color buttons with the action bar hidden, and closes on the first tap, handing that
 * button's tag back to the calling activity as the result code. The buttons share one listener, so
 * the tags set in the layout are all that tells them apart.
 */
package com.fennodor.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ColorSelectorDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_selector_activity);

        if(this.getActionBar() != null)
            this.getActionBar().hide();

        Button btn_color_1 = (Button) findViewById(R.id.btn_color_1);
        Button btn_color_2 = (Button) findViewById(R.id.btn_color_2);
        Button btn_color_3 = (Button) findViewById(R.id.btn_color_3);
        Button btn_color_4 = (Button) findViewById(R.id.btn_color_4);

        // Each button's tag holds the numeric color code returned as the result
        View.OnClickListener btn_color_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Button btn = (Button)view;
                final String tag = btn.getTag().toString();
                // The tag must be a decimal integer string such as "3"; any other text makes
                // parseInt throw NumberFormatException.
                int colorTag = Integer.parseInt(tag);
                // The color travels only as the result code, with no Intent data, so the caller
                // reads it from onActivityResult's resultCode.
                ColorSelectorDialog.this.setResult(colorTag);
                ColorSelectorDialog.this.finish();
            }
        };

        btn_color_1.setOnClickListener(btn_color_click);
        btn_color_2.setOnClickListener(btn_color_click);
        btn_color_3.setOnClickListener(btn_color_click);
        btn_color_4.setOnClickListener(btn_color_click);
    }
}
