package com.obtarel.facedect.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telravo.intelligentcertify.views.CustomImageViewGif;

/**
 * Plays a GIF resource in a loop: the telravo screen's view.
 */
public class CustomGifImageView extends CustomImageViewGif {

    public CustomGifImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, so it must stay for the view to work from XML.
     */
    public CustomGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
