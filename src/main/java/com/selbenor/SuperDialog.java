/*
 * Builds a two-button dialog. The public constructor creates a second SuperDialog through the
 * theme-only constructor, fills its layout with the title, message, button texts and colours, and
 * sizes it to 80% of the screen width. Button taps are forwarded to buttonHandler, which must be
 * set before the user taps; showDialog and cancelDialog act on the inner dialog.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;

public class SuperDialog extends Dialog {

    /**
     * Stays null when an object is built through the theme-only constructor, and then showDialog
     * and cancelDialog do nothing.
     */
    SuperDialog dialog;
    public ButtonHandler buttonHandler;


    public SuperDialog(Context context, boolean cancelable, String title, String message, String textOfOneBtn, int colorOfOneBtn, String textOfTwoBtn, int colorOfTwoBtn) {
        super(context, R.style.ProgressHUD);
        dialog = new SuperDialog(context, R.style.ProgressHUD);
        dialog.setTitle("");

        dialog.setContentView(R.layout.layout_of_super_dialog);

        TextView titleOfDialog = (TextView) dialog.findViewById(R.id.titleOfDialog);
        TextView messageOfDialog = (TextView) dialog.findViewById(R.id.messageOfDialog);
        TextView oneBtn = (TextView) dialog.findViewById(R.id.oneBtn);
        TextView twoBtn = (TextView) dialog.findViewById(R.id.twoBtn);

        titleOfDialog.setText(title);
        // An empty title hides the title view; the title must not be null.
        if (title.equals("")) {
            titleOfDialog.setVisibility(View.GONE);
        }
        messageOfDialog.setText(message);
        oneBtn.setText(textOfOneBtn);
        twoBtn.setText(textOfTwoBtn);

        // The colour arguments are resource ids, resolved here to colour values.
        oneBtn.setBackgroundColor(context.getResources().getColor(colorOfOneBtn));
        twoBtn.setBackgroundColor(context.getResources().getColor(colorOfTwoBtn));

        titleOfDialog.setTypeface(MainActivity.font_app3(context));
        messageOfDialog.setTypeface(MainActivity.font_app3(context));
        oneBtn.setTypeface(MainActivity.font_app3(context));
        twoBtn.setTypeface(MainActivity.font_app3(context));

        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHandler.onOneClick();
            }
        });
        twoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHandler.onTwoClick();
            }
        });

        // One flag controls both cancelling with back and cancelling by touching outside.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        // The dialog takes 80% of the screen width; for example, 1080 px gives 864 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public SuperDialog(Context context, int theme) {
        super(context, theme);
    }


    public interface ButtonHandler {
        void onOneClick();

        void onTwoClick();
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
