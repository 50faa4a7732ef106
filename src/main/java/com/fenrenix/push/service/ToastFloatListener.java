/*
 * Relays taps on the floating popup to PushHelper2.clickScreenNotice, using the context captured
 * at construction, after logging the notice title.
 */
package com.fenrenix.push.service;

import android.content.Context;

import com.fenrenix.push.entity.NoticeModel;
import com.fenrenix.push.ui.notice.NoticeClickListener;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;

final class ToastFloatListener implements NoticeClickListener {
    final Context context;

    ToastFloatListener(Context context) {
        this.context = context;
    }

    @Override
    public void onNoticeClicked(NoticeModel notice) {
        LogUtils.info(NotificationHelper.TAG, "ToastFloatView onClick: " + notice.title);
        // The tap is handled like a tap on the system notification, with the notice model passed
        // unchanged.
        PushHelper2.clickScreenNotice(context, notice);
    }
}
