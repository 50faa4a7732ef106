/*
 * Draws four L-shaped corner brackets at the corners of the view as one stroked path. Arm length,
 * stroke width and colour come from the ff_ attributes, with 60dp, 4dp and a fixed colour as
 * fallbacks. onSizeChanged stores the size that onDraw uses to place the right and bottom
 * brackets.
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

public class FinderFrameView extends View {
    private int lineLength;
    private int lineWidth;

    private int lineColor;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    public FinderFrameView(Context context) {
        super(context);
        initAttrs(context,null);
    }

    public FinderFrameView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public FinderFrameView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    private static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private static int getIntAttr(TypedArray attr, int resId, int defaultValue) {
        return attr != null ? attr.getInt(resId, defaultValue) : defaultValue;
    }

    private static int dpToPxInt(float dp) {
        return (int) dpToPx(dp);
    }

    private static int getColorAttr(TypedArray attr, int resId, int defaultColor) {
        return attr != null ? attr.getColor(resId, defaultColor) : defaultColor;
    }


    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a=null;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.FinderFrame);
        }
        // getInt reads the attribute as a plain integer used directly as pixels, while the
        // fallbacks are dp converted to pixels. Example at density 3.0: 60dp becomes 180px and 4dp
        // becomes 12px.
        lineLength=getIntAttr(a, R.styleable.FinderFrame_ff_line_length, dpToPxInt(60f));
        lineWidth=getIntAttr(a, R.styleable.FinderFrame_ff_line_width, dpToPxInt(4f));
        lineColor=getColorAttr(a, R.styleable.FinderFrame_ff_line_color, 0xffba965c);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        // Each corner is one moveTo then two lineTo calls, with each arm reaching lineLength from
        // the corner. Example: in a 300x300 view with lineLength 180, top-left runs (0,180) to
        // (0,0) to (180,0), and top-right starts at (120,0). Arms longer than half a side
        // therefore overlap.
        path.moveTo(0, lineLength);
        path.lineTo(0, 0);
        path.lineTo(lineLength, 0);
        path.moveTo(viewWidth-lineLength, 0);
        path.lineTo(viewWidth, 0);
        path.lineTo(viewWidth, lineLength);

        path.moveTo(0, viewHeight-lineLength);
        path.lineTo(0, viewHeight);
        path.lineTo(lineLength, viewHeight);
        path.moveTo(viewWidth-lineLength, viewHeight);
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(viewWidth, viewHeight-lineLength);

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
    }

    /**
     * None of these setters invalidates, so changes appear on the next draw. setLength only
     * changes the field because onDraw reads it each time, while width and colour must also go to
     * the Paint.
     */
    public void setColor(String color){
        this.lineColor= Color.parseColor(color);
        paint.setColor(this.lineColor);
    }
    public void setLength(int length){
        this.lineLength=dpToPxInt(length);
    }
    public void setWidth(int width){
        this.lineWidth=dpToPxInt(width);
        paint.setStrokeWidth(this.lineWidth);
    }

}
