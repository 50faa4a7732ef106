/*
 * A ScrollView whose measured height can be capped by the maxHeight styleable attribute.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.gallarix.auditsdk.R;

public class PaScrollView extends ScrollView {
    public PaScrollView(Context context) {
        this(context, null);
    }

    public PaScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs, defStyleAttr);
    }

    private int maxHeight;

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaScrollView);
        // An absent attribute reads as 0, which leaves measuring unchanged.
        maxHeight = a.getDimensionPixelSize(R.styleable.PaScrollView_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced, not combined: with maxHeight 300px the view is
            // at most 300px tall whether the parent offered 800px or 200px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
