package com.telravo.intelligentcertify.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A checkable text item of a ViewGroupManager group.
 */
public class CustomTextViewChecked extends CheckedTextView {

    /**
     * Only the XML constructor exists, so the view can only be inflated from a layout.
     */
    public CustomTextViewChecked(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
