/*
 * Builds and shows a small modal progress dialog in one static call: it inflates a layout holding
 * a spinner image and a message view, hides the message when none is given, starts the spinner
 * turning and returns the shown dialog, which the caller keeps in order to dismiss it later.
 */
package com.walnutlabs.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.altezo.webservicehelpers.R;

/**
 * A small floating dialog with a turning spinner and an optional message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);
        TextView text = (TextView) dialog.findViewById(R.id.message);
        // A null or empty message hides the text view with GONE, so the spinner alone fills the
        // dialog.
        if (message == null || message.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The spinner turns only through this animation, which is started before show so it is
        // already running when the dialog appears.
        dialog.findViewById(R.id.spinnerImageView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
        dialog.show();
        return dialog;
    }
}
