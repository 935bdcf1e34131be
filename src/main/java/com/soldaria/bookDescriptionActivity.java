/*
 * Shows a book description taken from the book_desc extra in a popup layout with a close icon. It
 * hides the action bar and turns off transition animations both when closing and when resuming.
 */
package com.soldaria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class bookDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_of_syvilix_readmore_popup);

        String bookDescription = getIntent().getStringExtra("book_desc");
        TextView txt_popup_bookdesc = (TextView) findViewById(R.id.txt_book_desc);
        txt_popup_bookdesc.setText(bookDescription);
        txt_popup_bookdesc.setTypeface(MainActivity.font_app3(getApplicationContext()));

        ImageView closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must follow finish so that the closing transition runs with no animation.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen also happens without animation.
        overridePendingTransition(0, 0);
    }

}
