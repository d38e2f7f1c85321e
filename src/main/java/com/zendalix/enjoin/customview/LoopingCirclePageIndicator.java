/*
 * Draws a centred row of outlined dots, one for each real item, and a filled dot at the current
 * item. setViewPager registers the indicator as the pager's page-change listener. onPageScrolled
 * and onPageSelected then store the position and offset and redraw. getRealCount uses
 * LoopingPagerAdapter's real count, or the plain count for other adapters, and 0 without an
 * adapter. Positions are taken modulo that count, so a pager that repeats its items lights the dot
 * of the matching item.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Circle page indicator for a looping ViewPager: one dot per real item of a LoopingPagerAdapter,
 * the dot of the current page's item filled (moving with the swipe unless snap is set).
 */
public class LoopingCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int page;
    private int selected;
    private float offset;
    private boolean snap;

    public LoopingCirclePageIndicator(Context context) {
        this(context, null);
    }

    public LoopingCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels; at density 2 it is 6px.
        radius = 3 * getResources().getDisplayMetrics().density;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(0xFFDDDDDD);
        fill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops it from sending callbacks to this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Both fields start at the current item, so the first draw is right before any callback
        // arrives.
        page = selected = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getRealCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter instanceof LoopingPagerAdapter) {
            return ((LoopingPagerAdapter) adapter).getRealCount();
        }
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot 4 radii wide, which is its own width plus an equal gap. For
        // example, 5 items at a 6px radius need 120px plus padding. The height adds 2px to the dot
        // so the stroke is not clipped.
        int width = (int) (getRealCount() * 4 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getRealCount();
        // Nothing is drawn without an adapter or items, which also avoids the modulo by zero
        // below.
        if (count == 0) {
            return;
        }
        float gap = 4 * radius;
        // left is the centre of the first dot in the centred row. For example, with a width of
        // 200, no padding, 5 items and a 24px gap, (200 − 120) / 2 + 12 = 52, so the dots sit at
        // 52, 76, …, 148.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * gap) / 2 + gap / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, radius, stroke);
        }
        // With snap set, the filled dot jumps to the selected item. Otherwise it slides with the
        // swipe: page 7, 5 items and an offset of 0.5 give 2.5, halfway between dots 2 and 3.
        float current = snap ? selected % count : page % count + offset;
        canvas.drawCircle(left + current * gap, cy, radius, fill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair on screen during a scroll, and offset is how far
        // the next page has moved in.
        page = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
