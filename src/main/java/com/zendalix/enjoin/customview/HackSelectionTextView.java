/*
 * A TextView that ignores selection changes with a -1 boundary. It also makes its text selectable
 * again after every setText call.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HackSelectionTextView extends AppCompatTextView {

    public HackSelectionTextView(Context context) {
        super(context);
    }

    public HackSelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackSelectionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Ignore selection updates with an undefined (-1) boundary.
        if (selStart != -1 && selEnd != -1) {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Called after each text change because the selectable state is set here on every update,
        // not once at construction.
        setTextIsSelectable(true);
    }
}
