// Stand-in for the MuPDF viewer activity (a PDF renderer, not rebuilt): shows which book it was
// asked to open (the intent's data path) instead of rendering it.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String path = data == null ? "" : (data.getPath() != null ? data.getPath() : data.toString());
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("PDF viewer is not part of this build.\n" + path);
        setContentView(text);
    }
}
