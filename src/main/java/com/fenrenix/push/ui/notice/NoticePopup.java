package com.fenrenix.push.ui.notice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrenix.push.entity.NoticeModel;
import com.fenrenix.push.util.LogUtils;

import org.json.JSONObject;

/**
 * A floating notice at the top of the screen, used when the app's notifications are turned off.
 * A click hands the notice to the listener and hides it. One notice at a time.
 */
public class NoticePopup {
    private final Context context;
    private final NoticeClickListener listener;
    /**
     * Non-null only while a popup is on screen.
     */
    private NoticeModel notice;
    private TextView view;

    public NoticePopup(Context context, NoticeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public NoticeModel getNotice() {
        return notice;
    }

    public void showNotice(JSONObject msg, int notifyId) {
        if (msg == null) return;
        // Hides any notice already shown, keeping one popup at a time.
        hideNotice();
        final NoticeModel model = new NoticeModel(context.getPackageName(), msg);
        model.notifyId = notifyId;
        TextView tv = new TextView(context);
        tv.setText(model.title + "\n" + model.content);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(24, 24, 24, 24);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the listener runs, so getNotice is null inside the callback.
                hideNotice();
                listener.onNoticeClicked(model);
            }
        });
        // Needs the overlay permission; TYPE_APPLICATION_OVERLAY from API 26, where TYPE_PHONE is
        // no longer allowed. FLAG_NOT_FOCUSABLE leaves input to the window underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        // addView throws when the overlay permission is missing; then nothing is kept and
        // getNotice stays null.
        try {
            windowManager().addView(tv, lp);
            view = tv;
            notice = model;
        } catch (Exception e) {
            LogUtils.error("NoticePopup", "show notice err: " + e);
        }
    }

    public void hideNotice() {
        if (view != null) {
            try {
                windowManager().removeView(view);
            } catch (Exception e) {
                LogUtils.error("NoticePopup", "hide notice err: " + e);
            }
        }
        // Cleared even when removal failed, so a later hide does not retry the same view.
        view = null;
        notice = null;
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
