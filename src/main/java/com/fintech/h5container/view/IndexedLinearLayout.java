package com.fintech.h5container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带index属性的LinearLayout
 */
public class IndexedLinearLayout extends LinearLayout {
    /**
     * Plain tag value for callers; it has no effect on layout.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Used by subclasses, with null attrs, and by layout inflation.
     */
    public IndexedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
