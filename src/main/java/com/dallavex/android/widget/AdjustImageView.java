package com.dallavex.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its measured width: height = width / aspect. The aspect is the
 * one given to setDesiredAspect, or else the picture's own width / height once it has one.
 */
public class AdjustImageView extends ImageView {
    /**
     * Width divided by height; 0 means not set.
     */
    private float mDesiredAspect;

    public AdjustImageView(Context context) {
        super(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example 2.5 makes a 500 px wide view 200 px high.
     */
    public void setDesiredAspect(float aspect) {
        mDesiredAspect = aspect;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float aspect = mDesiredAspect;
        Drawable drawable = getDrawable();
        if (aspect <= 0 && drawable != null && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            aspect = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        if (aspect > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / aspect));
        }
    }
}
