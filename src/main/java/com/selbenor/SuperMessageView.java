/*
 * Shows a full-width message bar at the bottom of the screen with retry and cancel actions. The
 * constructor builds a second SuperMessageView through the theme-only constructor, styles it and
 * shows it at once, so creating one puts it on screen. Taps are forwarded to the public handler
 * field, which must be set first; cancelDialog dismisses the bar and showDialog shows it again.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;

public class SuperMessageView extends Dialog {

    /**
     * Stays null for objects built through the theme-only constructor, and then showDialog and
     * cancelDialog do nothing.
     */
    SuperMessageView dialog;
    public Handler handler;

    public SuperMessageView(Context context, String message, boolean cancelable, int color) {
        super(context, R.style.ProgressHUD);

        dialog = new SuperMessageView(context, R.style.ProgressHUD);
        dialog.setTitle("");

        dialog.setContentView(R.layout.message_layout_with_action);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.messageActionContainer);
        // `color` is a resource id, resolved here to a colour value.
        relativeLayout.setBackgroundColor(context.getResources().getColor(color));


       TextView txt = (TextView) dialog.findViewById(R.id.messageViewAction);
        txt.setText(message);
        txt.setTypeface(MainActivity.font_app3(context));

        TextView sync = (TextView) dialog.findViewById(R.id.syncActionImg);
        sync.setTypeface(MainActivity.font_app3(context));

        TextView syncCancel = (TextView) dialog.findViewById(R.id.cancelActionImg);
        syncCancel.setTypeface(MainActivity.font_app3(context));


        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onRetryClick();
            }
        });

        syncCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onCancelClick();
            }
        });


        // One flag controls both cancelling with back and cancelling by touching outside.
        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(cancelable);

        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The screen behind is dimmed to 30%.
        lp.dimAmount = 0.3f; // dim
        lp.gravity = Gravity.BOTTOM;

        // The dialog is shown first; the full-width layout and the dim and bottom-gravity
        // attributes are then applied to its window.
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setAttributes(lp);
    }

    public SuperMessageView(Context context, int theme) {
        super(context, theme);
    }

    public interface Handler {
        void onRetryClick();

        void onCancelClick();
    }


    public void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }


}
