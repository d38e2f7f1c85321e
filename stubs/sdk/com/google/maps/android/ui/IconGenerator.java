// Stand-in for android-maps-utils' com.google.maps.android.ui.IconGenerator: lays out the content view (a TextView
// gets the text) and draws it into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

/**
 * Draws only the content view without a bubble background, unlike android-maps-utils, whose
 * IconGenerator frames content in a speech bubble.
 */
public class IconGenerator {
    private final Context context;
    private View content;

    public IconGenerator(Context context) { this.context = context; }

    public void setContentView(View contentView) { content = contentView; }

    public Bitmap makeIcon(CharSequence text) {
        if (content == null) content = new TextView(context);
        if (content instanceof TextView) ((TextView) content).setText(text);
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(any, any);
        int w = Math.max(1, content.getMeasuredWidth()), h = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, w, h);
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(icon));
        return icon;
    }
}
