// Stand-in for the ExpandableTextView library (not served by any registry): a vertical
// LinearLayout whose layout holds a TextView with id expandable_text and a toggle view with id
// expand_collapse. Text longer than a few lines is shown cut to those lines; tapping the text
// or the toggle shows it whole, tapping again cuts it again. The toggle is only shown when the
// text is longer than that, and is turned upside down while the text is open.
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennodor.reader.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 6;

    private TextView textView;
    private View toggleView;
    private boolean collapsed = true;
    private boolean measureAgain = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        if (textView == null) {
            textView = (TextView) findViewById(R.id.expandable_text);
            toggleView = findViewById(R.id.expand_collapse);
            if (textView != null) {
                textView.setOnClickListener(this);
            }
            if (toggleView != null) {
                toggleView.setOnClickListener(this);
            }
        }
    }

    public void setText(CharSequence text) {
        findChildren();
        measureAgain = true;
        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        requestLayout();
    }

    public CharSequence getText() {
        findChildren();
        return textView == null ? "" : textView.getText();
    }

    @Override
    public void onClick(View view) {
        if (toggleView == null || toggleView.getVisibility() != VISIBLE) {
            return;
        }
        collapsed = !collapsed;
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setRotation(collapsed ? 0f : 180f);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measureAgain || textView == null || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureAgain = false;
        // Measure the whole text first to learn how many lines it takes.
        if (toggleView != null) {
            toggleView.setVisibility(GONE);
        }
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        if (toggleView != null) {
            toggleView.setVisibility(VISIBLE);
            toggleView.setRotation(collapsed ? 0f : 180f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
