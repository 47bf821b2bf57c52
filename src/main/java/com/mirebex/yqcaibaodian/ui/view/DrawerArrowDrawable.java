package com.mirebex.yqcaibaodian.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three bars that turn into a left-pointing arrow while the parameter goes
 * from 0 to 1, turning half a circle on the way. Once flipped, the turn runs the other way, so an
 * arrow that closes keeps spinning on in the same direction instead of winding back.
 */
public class DrawerArrowDrawable extends Drawable {

    /** Size of the drawable and width of the bars, in dp. */
    private static final float SIZE_DP = 24f;
    private static final float STROKE_DP = 2f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private float mParameter;
    private boolean mFlip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        mSize = Math.round(SIZE_DP * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_DP * density);
        mPaint.setColor(0xFF000000);
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * 0 draws the three bars, 1 the arrow; values outside are clamped.
     */
    public void setParameter(float parameter) {
        mParameter = Math.max(0f, Math.min(1f, parameter));
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
        invalidateSelf();
    }

    /**
     * The angle the figure is turned by: 0 at the bars, 180 at the arrow; when flipped the turn
     * goes on from 180 to 360 as the parameter falls back to 0.
     */
    private float getRotation() {
        return mFlip ? 360f - 180f * mParameter : 180f * mParameter;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = Math.min(b.width(), b.height()) / 2f;
        if (half <= 0) {
            return;
        }
        float w = half * 0.75f;       // half the length of a bar
        float gap = half * 0.5f;      // distance of the outer bars from the middle one
        float head = w * 0.75f;       // arm length of the arrow head along each axis
        float p = mParameter;

        canvas.save();
        canvas.translate(b.exactCenterX(), b.exactCenterY());
        canvas.rotate(getRotation());
        // Drawn pointing right; the half turn makes it point left when open.
        // Middle bar: the shaft, a little shorter at its tip so the head's joint stays sharp.
        canvas.drawLine(-w, 0, lerp(w, w - mPaint.getStrokeWidth() / 2f, p), 0, mPaint);
        // Top bar: (-w,-gap)..(w,-gap) becomes the upper arm (w-head,-head)..(w,0).
        canvas.drawLine(lerp(-w, w - head, p), lerp(-gap, -head, p), w, lerp(-gap, 0, p), mPaint);
        // Bottom bar, the mirror image.
        canvas.drawLine(lerp(-w, w - head, p), lerp(gap, head, p), w, lerp(gap, 0, p), mPaint);
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
