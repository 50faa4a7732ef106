/*
 * Shows an uploading indicator of three dots that pulse in turn. setUploadStatus sets the
 * activated state and the indicator's visibility. Starting resets the dots to full opacity and
 * runs a four-step chain in which each step's end action triggers the next, and stopping cancels
 * each dot's animation and restores full opacity. The dots and the indicator are found in
 * onFinishInflate, so setUploadStatus relies on this view having been inflated with those ids
 * inside it.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.util.Logger;

public class UploadingView extends FrameLayout {
    public UploadingView(Context context) {
        super(context);
    }

    public UploadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public UploadingView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private View layoutUploading;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layoutUploading = findViewById(R.id.layoutUploading);
        dot1 = findViewById(R.id.ivUploading1);
        dot2 = findViewById(R.id.ivUploading2);
        dot3 = findViewById(R.id.ivUploading3);
    }

    public void setUploadStatus(boolean uploading) {
        Logger.info("UploadingView", "setUploadStatus() uploading = " + uploading);
        setActivated(uploading);
        if (uploading) {
            layoutUploading.setVisibility(VISIBLE);
            resetAlpha();
            // animationStep is not reset when uploading stops, so a restart resumes the cycle at
            // the step it had reached.
            animateStep(animationRunnable);
        } else {
            layoutUploading.setVisibility(INVISIBLE);
            cancelAnimate(dot1);
            cancelAnimate(dot2);
            cancelAnimate(dot3);
        }
    }

    /**
     * Index of the step to run next; each step sets the following index before animating, so the
     * cycle runs 0, 1, 2, 3, then back to 0.
     */
    private volatile int animationStep = 0;
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes itself as the end action, so each finished step starts the next.
            animateStep(this);
        }
    };

    private void animateStep(Runnable animationEnd) {
        // One cycle: dot1 fades out, dot1 returns as dot2 fades, dot3 fades as dot2 returns, then
        // dot3 returns; at 250ms per step a cycle takes one second, and only one animation per
        // step carries the end action.
        switch (animationStep) {
            case 0:
                animationStep = 1;
                dot1.animate().alpha(0).setDuration(250).withEndAction(animationEnd).start();
                break;
            case 1:
                animationStep = 2;
                dot1.animate().alpha(1).setDuration(250).withEndAction(animationEnd).start();
                dot2.animate().alpha(0).setDuration(250).start();
                break;
            case 2:
                animationStep = 3;
                dot3.animate().alpha(0).setDuration(250).withEndAction(animationEnd).start();
                dot2.animate().alpha(1).setDuration(250).start();
                break;
            case 3:
                animationStep = 0;
                dot3.animate().alpha(1).setDuration(250).withEndAction(animationEnd).start();
                break;
        }
    }

    private void resetAlpha() {
        Logger.info("UploadingView", "resetAlpha() ");
        dot1.setAlpha(1f);
        dot2.setAlpha(1f);
        dot3.setAlpha(1f);
    }

    private void cancelAnimate(View v) {
        Logger.info("UploadingView", "cancelAnimate() v = " + v);
        // A cancelled ViewPropertyAnimator does not run its end action, which is what halts the
        // step chain.
        v.animate().cancel();
        v.setAlpha(1f);
        v.animate().withEndAction(null);
    }
}
