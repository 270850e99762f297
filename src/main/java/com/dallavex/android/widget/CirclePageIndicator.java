package com.dallavex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dallavex.android.util.AppUtils;

/**
 * A row of dots under a ViewPager, one per page of its adapter, centred, with the current page's
 * dot filled white and the others half transparent. The current page is the pager's position
 * modulo the page count, so a LoopViewPager works too.
 */
public class CirclePageIndicator extends View {
    private static final float RADIUS_DP = 3.0F;
    private static final float SPACING_DP = 8.0F;

    private ViewPager mViewPager;
    private Paint mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mSpacing;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRadius = AppUtils.dip2px(context, RADIUS_DP);
        mSpacing = AppUtils.dip2px(context, SPACING_DP);
        mPaintNormal.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        mPaintSelected.setColor(Color.WHITE);
    }

    /**
     * The pager should have its adapter already; the dots follow its page changes from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        invalidate();
    }

    /**
     * Call after the pager's adapter changed, so the number of dots follows.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 2 * mRadius
                + Math.max(getCount() - 1, 0) * mSpacing);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        int current = mViewPager.getCurrentItem() % count;
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == current ? mPaintSelected : mPaintNormal);
        }
    }
}
