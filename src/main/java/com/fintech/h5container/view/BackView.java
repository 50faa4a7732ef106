/*
 * Draws a back-arrow chevron as a single stroked path spanning the whole view. The path runs from
 * the top-right corner to the left edge at mid-height, then back to the bottom-right corner.
 * Stroke width defaults to 2dp and colour comes from the back_color attribute. onSizeChanged
 * records the size that onDraw uses, and the setters update the shared Paint.
 */
package com.fintech.h5container.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fintech.h5container.R;

/**
 * 头部返回箭头
 */
public class BackView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    private int strokeWidth;
    private int color;


    public BackView(Context context) {
        super(context);
        initAttrs(context,null);
    }

    public BackView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public BackView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    private static float dpToPx(float dp) {
        // Uses the system display metrics rather than the view's context. Example: at density 3.0,
        // 2dp gives 6px, and dpToPxInt truncates any fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private static int getColorAttr(TypedArray attr, int resId, int defaultColor) {
        return attr != null ? attr.getColor(resId, defaultColor) : defaultColor;
    }

    private static int dpToPxInt(float dp) {
        return (int) dpToPx(dp);
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a=null;
        if (attrs != null) {
             a = context.obtainStyledAttributes(attrs, R.styleable.Back);
        }
        strokeWidth=dpToPxInt(2f);
        // The default 0xff4a4a4a is an opaque dark grey, used unless
        // back_color is given.
        color=getColorAttr(a, R.styleable.Back_back_color, 0xff4a4a4a);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.moveTo(viewWidth, 0);
        // viewHeight/2 is integer division, so an odd height such as 25 puts the tip at 12.
        path.lineTo(0, viewHeight/2);
        path.lineTo(viewWidth, viewHeight);

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
    }

    /**
     * Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException on an
     * unknown string; invalidate redraws with the new colour.
     */
    public void setColor(String color){
        this.color= Color.parseColor(color);
        paint.setColor(this.color);
        invalidate();
    }
    /**
     * The argument is in dp. Unlike setColor, this does not invalidate, so the new width shows on
     * the next redraw.
     */
    public void setWidth(int width){
        this.strokeWidth=dpToPxInt(width);
        paint.setStrokeWidth(this.strokeWidth);
    }

}
