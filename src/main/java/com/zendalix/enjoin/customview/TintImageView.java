/*
 * Image view that tints its drawable from a ColorStateList and works out the color again whenever
 * the view's drawable state changes. The list comes from the TintableImageView tint attribute
 * during inflation, or from setColorFilter(ColorStateList).
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendalix.enjoin.R;

public class TintImageView extends AppCompatImageView
{
    private ColorStateList tintList;

    public TintImageView(Context context) {
        super(context);
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list needs resolving again, because a single-color list was already
        // applied. The default 0 is used when no state matches.
        if (tintList != null && tintList.isStateful()) {
            setColorFilter(tintList.getColorForState(getDrawableState(), 0));
        }
    }

    public void setColorFilter(ColorStateList tint) {
        // Keeping the list lets later state changes reuse it, and the color for the current state
        // is applied right away.
        tintList = tint;
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the styled tint, also for XML inflation; the one-argument constructor leaves
        // tintList null until setColorFilter(ColorStateList) is called.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        tintList = array.getColorStateList(R.styleable.TintableImageView_tint);
        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
        }
        array.recycle();
    }
}
