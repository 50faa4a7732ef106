/*
 * A drawable that paints three dots along the horizontal centre line of its bounds, each with its
 * own alpha field and all sized from the bounds width. start, stop and isRunning act on animator
 * and do nothing while it is null; setAlpha and setColorFilter change the shared paint, but draw
 * sets the paint's alpha for each dot before drawing it.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 三个圆点的加载动画，尺寸按绘制区域的宽度计算
 */
public class ThreeDotsDrawable extends Drawable implements Animatable {
    private ValueAnimator animator;
    private int dot1Alpha;
    private int dot2Alpha;
    private int dot3Alpha;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by onBoundsChange; draw paints nothing until it is.
     */
    private Rect bounds;

    @Override
    public void start() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds = bounds;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bounds != null) {
            for (int i = 0; i < 3; i++) {
                canvas.save();

                paint.setAlpha(dot1Alpha);
                canvas.drawCircle(getLeftX(), getCenterY(), getDotRadius(), paint);

                paint.setAlpha(dot2Alpha);
                canvas.drawCircle(getCenterX(), getCenterY(), getDotRadius(), paint);

                paint.setAlpha(dot3Alpha);
                canvas.drawCircle(getRightX(), getCenterY(), getDotRadius(), paint);

                canvas.restore();
            }
        }
    }

    /**
     * Example: bounds 88px wide give a radius of about 7px and a spacing of about 24px, so the
     * outer dots sit 24px either side of the centre dot.
     */
    private float getDotRadius() {
        return bounds.width() * 0.07954f;
    }

    private float getDotSpacing() {
        return bounds.width() * 0.27272f;
    }

    private float getCenterY() {
        return bounds.centerY();
    }

    private float getLeftX() {
        return bounds.centerX() - getDotSpacing();
    }

    private float getCenterX() {
        return bounds.centerX();
    }

    private float getRightX() {
        return bounds.centerX() + getDotSpacing();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha values are.
        return PixelFormat.TRANSLUCENT;
    }
}
