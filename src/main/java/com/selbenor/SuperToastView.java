/*
 * Shows a toast-like notice using a plain Dialog. The static show method inflates a layout with a
 * coloured background, an icon and text, shows it full width at the bottom with no title or dim,
 * and schedules its own dismissal. The returned Dialog lets a caller dismiss it early.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;

public class SuperToastView extends Dialog {


    public SuperToastView(Context context) {
        super(context);
    }


    Dialog dialog;

    /**
     * `color` and `icon` are resource ids. Must be called on a thread with a Looper, because a
     * Handler is created on the calling thread.
     */
    public static Dialog show(Context context, CharSequence text, int color, int duration, int icon) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.message_layout, null);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.messageViewContainer);
        relativeLayout.setBackgroundColor(context.getResources().getColor(color));

        TextView textView = (TextView) view.findViewById(R.id.messageView);
        textView.setTypeface(MainActivity.font_app3(context));
        ImageView iconView = (ImageView) view.findViewById(R.id.img);
        iconView.setImageResource(icon);
        textView.setText(text);

        // Each call creates a new Dialog, so notices that overlap are separate windows.
        final Dialog d = new Dialog(context);

        // remove background
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Called before setContentView, as Android requires for window features.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        d.setContentView(view);

        d.show();

        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        d.getWindow().setAttributes(wmlp);


        final Runnable r = new Runnable() {
            public void run() {
                d.dismiss();
            }
        };

        Handler handler = new Handler();

        // A duration of 0 (Toast.LENGTH_SHORT) dismisses after 2000 ms and 1 (Toast.LENGTH_LONG)
        // after 3000 ms. Any other value schedules nothing, so the notice stays until the caller
        // dismisses it.
        if (duration == 0) {
            handler.postDelayed(r, 2000);

        } else if (duration == 1) {
            handler.postDelayed(r, 3000);
        }


        return d;
    }


}
