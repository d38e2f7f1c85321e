/*
 * Builds a centered footer bar holding one button of wrapped size, with the bar at full parent
 * width, wrapped height and 10 px padding on each side. Every constructor calls initView, and
 * callers set the button's text and click listener through the two setters.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ButtonFooter extends LinearLayout {

    private Button button;

    public ButtonFooter(Context context) {
        super(context);
        initView(context);
    }

    public ButtonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ButtonFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each call adds another button, and the setters then act on the most recent one.
     */
    public final void initView(Context context) {
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setVisibility(VISIBLE);
        // Padding is in raw pixels, so it looks smaller on denser screens.
        setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        addView(button, params);
    }

    public void setButtonClickListener(OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setButtonText(String text) {
        if (button != null) {
            button.setText(text);
        }
    }
}
