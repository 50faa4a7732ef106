package com.fintech.h5container.view;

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
     * Only subclasses can call this, and it passes a null Context to LinearLayout.
     */
    protected IndexedLinearLayout() {
        super(null);
    }

}
