/*
 * A single option row used inside PaRadioGroup, made of an inflated title TextView and an icon
 * ImageView. The icon's selected state shows highlighting, and a click selects the icon and then
 * tells the group's listener so the group can clear the other rows.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaRadioButton extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;
    private boolean highlighted;
    private PaRadioGroup.OnRadioCheckedListener checkListener;

    public PaRadioButton(Context context) {
        this(context, null);
    }

    public PaRadioButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the icon found in onFinishInflate, so it works only after inflation is done.
     */
    public void setHighlight(boolean highlight) {
        highlighted = highlight;
        iconView.setSelected(highlight);
    }

    public void setOnCheckChangeListener(PaRadioGroup.OnRadioCheckedListener listener) {
        checkListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Depends on child order in the layout: the title must come first and the icon second.
        titleView = (TextView) getChildAt(0);
        iconView = (ImageView) getChildAt(1);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row marks itself before the listener clears the others.
                iconView.setSelected(true);
                checkListener.onItemSelected(PaRadioButton.this);
            }
        });
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
