/*
 * Draws the view's picture clipped to a rounded rectangle or a circle, scaled to fill the view
 * like a center crop, with an optional stroked border. The picture is turned into a bitmap and
 * painted through a BitmapShader whose matrix places it in the view. Building the shader is
 * costly, so mRebuildShader marks when the image, size, border width or colour has changed, and
 * onDraw rebuilds it once before drawing. The corner radius is read only at draw time, so changing
 * it needs just a redraw. Radius, border width, colour and circle mode come from XML attributes,
 * with circle mode on by default.
 */
package com.dallavex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallavex.android.R;

public class RoundImageView extends ImageView {
	private float mCornerRadius;
	private float mBorderWidth;
    private int mBorderColor;
    private boolean mIsCircle;
    /**
     * Starts true so the first draw builds the shader.
     */
    private boolean mRebuildShader = true;
    
    private RectF mDrawableRect = new RectF();
    private RectF mBorderRect = new RectF();

    private Paint mBitmapPaint = new Paint();
    private Paint mBorderPaint = new Paint();

	/**
	 * This constructor reads no attributes, so the radius and border stay 0 and circle mode stays
	 * false.
	 */
	public RoundImageView(Context context) {
		super(context);
	}
	
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);

        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_corner_radius, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 0);
        mBorderColor = a.getColor(R.styleable.RoundImageView_border_color, 0);
        // Defaults to true, so an XML view with no is_circle attribute is drawn as a circle and
        // its corner_radius is ignored.
        mIsCircle = a.getBoolean(R.styleable.RoundImageView_is_circle, true);
        
        a.recycle();
    }
    
    /**
     * No shader rebuild is needed because the radius is used only when drawing; in circle mode
     * onDraw overwrites it, so this call then has no visible effect.
     */
    public void setCornerRadius(float radius) {
    	mCornerRadius = radius;
    	invalidate();
    }
    
    public void setBorderWidth(float width) {
    	mBorderWidth = width;
    	mRebuildShader = true;
    	invalidate();
    }
    
    public void setBorderColor(int color) {
    	mBorderColor = color;
    	mRebuildShader = true;
    	invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mRebuildShader = true;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mRebuildShader = true;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mRebuildShader = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setting the flag is enough here: the next draw rebuilds the shader for the new bounds.
        mRebuildShader = true;
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
    	super.invalidateDrawable(drawable);
    	// Marks the shader stale whenever the drawable reports a change, such as a new animation
    	// frame, so the next draw renders it again.
    	mRebuildShader = true;
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
    	Drawable drawable = getDrawable();
    	if (drawable == null) {
    		return;
    	}
    	
        if (mRebuildShader) {
        	updateShaderMatrix();
        }
        
        if (mIsCircle) {
        	// Integer division: a square view gives a circle, while a 101 by 80 view gets radius
        	// 40 and draws as a rectangle with fully rounded ends.
        	mCornerRadius = Math.min(getWidth(), getHeight()) / 2;
        }
        
        canvas.drawRoundRect(mDrawableRect, mCornerRadius, mCornerRadius, mBitmapPaint);
        
        // The border is stroked over the outer edge of the picture, since both are drawn in the
        // same rectangle.
        if (mBorderWidth > 0) {
        	canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
    
    private void updateShaderMatrix() {
        // Cleared first, so a drawable that yields no bitmap is not retried until the next change
        // sets the flag again.
        mRebuildShader = false;
    	
    	Drawable drawable = getDrawable();
    	Bitmap bitmap = getBitmapFromDrawable(drawable);
    	// No bitmap could be made (out of memory), so there is no image to draw.
    	if (bitmap == null) {
    		return;
    	}
    	
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        mBorderRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centred on its path, so insetting by half the width keeps the whole border
        // inside the view; for example, a 100-pixel view with a 4-pixel border gives a rectangle
        // from 2 to 98.
        mBorderRect.inset(mBorderWidth / 2, mBorderWidth / 2);
        mDrawableRect.set(mBorderRect);
        
        float dw = mDrawableRect.width();
        float dh = mDrawableRect.height();
        
        // center-crop: scale so the bitmap covers the drawable rect
        boolean widerThanRect = width * dh > height * dw;
        // Cross-multiplying compares aspect ratios without division. Example: a 200 by 100 bitmap
        // in a 100 by 100 rectangle gives 200*100 > 100*100, so it is wider; scale = 100/100 = 1
        // and dx = (100 - 200)*0.5 = -50, which shifts it left so its middle 100 columns show.
        float scale;
        if (widerThanRect) {
            scale = dh / height;
        } else {
            scale = dw / width;
        }
        float dx = widerThanRect ? (dw - width * scale) * 0.5f : 0;
        float dy = widerThanRect ? 0 : (dh - height * scale) * 0.5f;
        
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting to int snaps the offset to a whole pixel (-50 becomes -49, since
        // the cast truncates toward zero); the rectangle's top-left corner then moves the picture
        // inside the border inset.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
        
        // CLAMP repeats the edge pixels outside the bitmap, which matters only where the scaled
        // picture does not cover the rectangle.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(shaderMatrix);
        
        mBitmapPaint.setShader(bitmapShader);
        mBitmapPaint.setAntiAlias(true);
        
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }
    
    /**
     * A BitmapDrawable's own bitmap is used as it is, and any other drawable is rendered into a
     * new ARGB_8888 bitmap at its intrinsic size. Null is returned for a null drawable or when
     * that allocation runs out of memory.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
        	try {
        		// Drawables with no intrinsic size report -1, so each side is raised to at least 2
        		// pixels; a colour drawable, for example, becomes a 2 by 2 bitmap that the shader
        		// then scales up.
        		int width = Math.max(drawable.getIntrinsicWidth(), 2);
        		int height = Math.max(drawable.getIntrinsicHeight(), 2);
        		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	} catch (OutOfMemoryError e) {
        		e.printStackTrace();
        	}
        	
        	if (bitmap != null) {
	            Canvas canvas = new Canvas();
	            canvas.setBitmap(bitmap);
	            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	            drawable.draw(canvas);
	            // Detaches the bitmap from the temporary canvas once the drawable has been
	            // rendered into it.
	            canvas.setBitmap(null);
        	}
        }

        return bitmap;
    }
}
