/*
 * An image view that owns a ThreeDotsDrawable and, when its loading flag is set, starts that
 * drawable on attach and stops it on detach.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gallarix.auditsdk.R;

public class LoadinView extends AppCompatImageView {
    private ThreeDotsDrawable animation;
    private final int color = getResources().getColor(R.color.base_blue);
    private boolean loading = false;

    public LoadinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so each instance gets its own drawable.
        animation = new ThreeDotsDrawable();
    }

    public void setIsLoading(boolean isLoading) {
        // Only records the flag, which takes effect at the next attach or detach; changing it
        // while attached neither starts nor stops the drawable.
        loading = isLoading;
    }

    public LoadinView(Context context) {
        this(context, null);
    }

    public LoadinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading) {
            animation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loading) {
            animation.stop();
        }
    }
}
