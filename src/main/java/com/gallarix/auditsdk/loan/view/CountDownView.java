/*
 * Draws a countdown ring with a play-triangle icon over an ImageView and animates the ring from
 * full to empty over a set number of seconds. Ring color, width, text settings and duration come
 * from XML attributes with defaults. startCountDown runs a linear animator whose updates set
 * sweepAngle and redraw; when it ends, a listener is told and clicks are enabled again. onLayout
 * must run before onDraw, since it builds the rectangle the arc is drawn in.
 */
package com.gallarix.auditsdk.loan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.gallarix.auditsdk.R;

public class CountDownView extends ImageView {
    private Paint paint;
    private RectF arcRect;
    private int ringColor;
    private float ringWidth;

    private int progressTextSize;
    private int progressTextColor;

    /**
     * Degrees of ring already used up, from 0 to 360; onDraw draws the rest.
     */
    private float sweepAngle;
    private int viewWidth;
    private int viewHeight;

    /**
     * Countdown length in seconds; startCountDown converts it to milliseconds.
     */
    private int countdownTime;

    private OnCountDownEndListener endListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        ringColor = typedArray.getColor(R.styleable.CountDownView_cdvRingColor,
                context.getResources().getColor(R.color.white));
        // Read as a plain float, not a dimension, so the default of 2 is used as raw pixels.
        ringWidth = typedArray.getFloat(R.styleable.CountDownView_cdvRingWidth, 2);
        progressTextSize = typedArray.getDimensionPixelSize(R.styleable.CountDownView_cdvProgressTextSize, 20);
        progressTextColor = typedArray.getColor(R.styleable.CountDownView_cdvProgressTextColor,
                context.getResources().getColor(R.color.colorAccent));
        // Defaults to 5 seconds, which becomes a 5000 ms animation.
        countdownTime = typedArray.getInteger(R.styleable.CountDownView_cdvCountdownTime, 5);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // Needed so onDraw is called to paint the ring and triangle.
        setWillNotDraw(false);
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Inset by four ring widths on every side; with the default width 2 the arc sits 8 px
        // inside each edge.
        arcRect = new RectF(0 + ringWidth * 4, 0 + ringWidth * 4, viewWidth - ringWidth * 4, viewHeight - ringWidth * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);

        // Starts at the top (-90°) and sweeps a negative angle, so the ring is full at sweepAngle
        // 0 and shrinks as it grows: at 180 it draws -180, half a ring; at 360 nothing is drawn.
        canvas.drawArc(arcRect, -90, sweepAngle - 360, false, paint);

        Paint drawablePaint = new Paint();
        drawablePaint.setColor(0xFFFFFFFF);
        Path path = new Path();
        // The three points make a triangle pointing right. For a 90×90 view with ring width 2 they
        // are (34, 26), (64, 45) and (34, 64); divisions are done in int before the float offset
        // is added.
        path.moveTo(viewWidth / 3 + ringWidth * 2, viewHeight / 3 - ringWidth * 2);
        path.lineTo(viewWidth * 2 / 3 + ringWidth * 2, viewHeight / 2);
        path.lineTo(viewWidth / 3 + ringWidth * 2, viewHeight * 2 / 3 + ringWidth * 2);
        path.close();
        canvas.drawPath(path, drawablePaint);
    }

    private ValueAnimator createAnimator(long durationTime) {
        // Animates 0 to 100 once; each update turns that percentage into degrees.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.setDuration(durationTime);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);

        return valueAnimator;
    }
    public void startCountDown() {
        setClickable(false);
        // Clicks stay disabled until the animation ends.
        ValueAnimator valueAnimator = createAnimator(countdownTime * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float angle = Float.valueOf(String.valueOf(valueAnimator.getAnimatedValue()));
                // Percent to degrees, cut to whole degrees: 33.3 gives 119.88, then 119.
                sweepAngle = (int) ((angle / 100) * 360);
                invalidate();
            }
        });
        valueAnimator.start();
        // Added after start; the end callback still arrives later, notifies the listener, then
        // enables clicks again.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endListener != null) {
                    endListener.onCountDownEnd();
                }
                setClickable(true);
            }
        });
    }

    public void setAddCountDownListener(OnCountDownEndListener listener) {
        this.endListener = listener;
    }

    public interface OnCountDownEndListener {
        void onCountDownEnd();
    }
}
