/*
 * Shows a piece of text in a full-screen dialog with a close icon, for content too long for the
 * view-pager pages. The static show method builds, fills, shows and returns the dialog in one
 * call, so callers need no separate show step. The close icon, the back key and an outside tap all
 * dismiss it.
 */
package com.syviLix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;

public class DialogMoreInViewPager extends Dialog {
    public DialogMoreInViewPager(Context context, int theme) {
        super(context, theme);
    }

    public DialogMoreInViewPager(Context context) {
        super(context);
    }

    public static DialogMoreInViewPager show(Context context,
                                               String message) {
        final DialogMoreInViewPager dialog = new DialogMoreInViewPager (context,
                android.R.style.Theme_Black_NoTitleBar);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dialog_more_in_viewpager);
        TextView txt=(TextView)dialog.findViewById(R.id.moreContentInViewPager);
        ImageView closePage=(ImageView)dialog.findViewById(R.id.closePage);
        closePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt.setText(message);
        // Uses a static typeface field on MainActivity instead of the font_app3(context) call used
        // elsewhere.
        txt.setTypeface(MainActivity._font_droid_naskh);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
