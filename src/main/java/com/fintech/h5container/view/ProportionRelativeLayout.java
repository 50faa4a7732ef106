/*
 * Resizes itself once so that one side is a fixed multiple of the other. A global-layout listener
 * registered in the constructor waits for the first pass in which the view is visible and setScale
 * has supplied a nonzero ratio. It then rewrites the layout params from the measured size.
 */
package com.fintech.h5container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.fintech.h5container.utils.LogUtil;

/**
 * 执行比例布局
 */
public class ProportionRelativeLayout extends RelativeLayout {
    /**
     * 0 disables resizing. The listener then returns without using up its single run, so a ratio
     * set later still applies.
     */
    float scaleRatio = 0.0f;
    boolean useWidthRatio = true; //标记按宽的比例还是高的比例计算
    private int index;

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int measuredHeight;
                private int measuredWidth;
                private int finalWidth;
                private int finalHeight;
                boolean firstLayout = true;
                @Override
                public void onGlobalLayout() {
                    LogUtil.debug("xssss","onGlobalLayout");
                    if (firstLayout && ProportionRelativeLayout.this.getVisibility() == VISIBLE) {
                        LogUtil.debug("xssss","scaleRatio::"+ scaleRatio);
                        if (0.0f == scaleRatio) {
                            return; //不处理
                        }
                        measuredHeight = getMeasuredHeight();
                        measuredWidth = getMeasuredWidth();
                        LogUtil.debug("xssss","measuredHeight::"+ measuredHeight  +"measuredWidth::"+ measuredWidth);
                        if (useWidthRatio) {
                            // Width-mode example: measured width 1080 with ratio 0.5625 gives
                            // height ceil(607.5) = 608. In height mode, a 400px height with ratio
                            // 1.5 gives width 600.
                            finalHeight = (int) Math.ceil(measuredWidth * scaleRatio);
                            finalWidth = measuredWidth;
                        } else {
                            finalWidth = (int) Math.ceil(measuredHeight * scaleRatio);
                            finalHeight = measuredHeight;
                        }
                        LogUtil.debug("xssss","finalHeight::"+ finalHeight +"finalWidth::"+ finalWidth);
                        ViewGroup.LayoutParams layoutParams = ProportionRelativeLayout.this.getLayoutParams();
                        layoutParams.height = finalHeight;;
                        layoutParams.width = finalWidth;
                        ProportionRelativeLayout.this.setLayoutParams(layoutParams);
                        // Set only after resizing, so the layout pass triggered by
                        // setLayoutParams, and every later one, does nothing. The listener is
                        // never removed, and setScale after this point has no effect.
                        firstLayout = false;
                    }
                }
            });
        }
    }

    public void setScale(float scale, boolean isWidth) {
        scaleRatio = scale;
        useWidthRatio = isWidth;
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
