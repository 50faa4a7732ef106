/*
 * A RelativeLayout measured as a square by reusing the width spec for the height.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SquareLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the same height limit, so a width of EXACTLY 300px gives a
        // 300px by 300px box whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);//强制最外层方形
    }
}
