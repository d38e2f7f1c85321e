// Stand-in for ViewPagerIndicator's com.viewpagerindicator.CirclePageIndicator (not served): a small working view
// that draws one dot per page of its ViewPager, centred, and fills the dot of the current page (sliding with a swipe).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

/**
 * Always lays dots out horizontally with a fixed 3dp radius and ignores the attribute set's
 * styling, unlike ViewPagerIndicator, which reads radius, colors, orientation and snap from XML
 * attributes.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG), fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float pageOffset;
    private int currentPage;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context) { this(context, null); }

    public CirclePageIndicator(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setColor(0x00000000);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
    }

    public void setPageColor(int color) { pagePaint.setColor(color); invalidate(); }
    public void setFillColor(int color) { fillPaint.setColor(color); invalidate(); }
    public void setStrokeColor(int color) { strokePaint.setColor(color); invalidate(); }

    /**
     * Passing the pager already attached still re-registers the listener and resets the offset,
     * unlike ViewPagerIndicator, which returns early for the same pager.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        if (view.getAdapter() == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    private int count() { return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int w = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * radius + Math.max(0, n - 1) * radius + 1);
        int h = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) return;
        float step = radius * 3, cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (n - 1) * step) / 2f;
        float stroke = strokePaint.getStrokeWidth();
        for (int i = 0; i < n; i++) {
            float cx = x0 + i * step;
            if (pagePaint.getAlpha() > 0) canvas.drawCircle(cx, cy, radius - stroke / 2, pagePaint);
            if (stroke > 0) canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        canvas.drawCircle(x0 + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    /**
     * Ignores scroll state, which ViewPagerIndicator records to decide whether a selection moves
     * the filled dot.
     */
    @Override
    public void onPageScrollStateChanged(int state) {}
}
