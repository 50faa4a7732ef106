/*
 * Bridges MiPushManager callbacks. A registration id is compared with the one PushHelper has
 * stored, then saved and forwarded to the optional TokenListener. Float-view requests go to
 * NotificationHelper with the Context given at construction.
 */
package com.fenrenix.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenrenix.push.service.NotificationHelper;
import com.pingan.papush.mipush.MiPushManager;

import org.json.JSONObject;

final class MiRegIdCallback implements MiPushManager.MiCallback {
    final TokenListener tokenListener;
    final Context context;

    MiRegIdCallback(TokenListener tokenListener,Context context) {
        this.tokenListener = tokenListener;
        this.context = context;
    }

    @Override
    public void refreshRegId(String regId) {
        if (!TextUtils.isEmpty(regId)) {
            String token = PushHelper.getXmRegId();
            // A null stored id counts as empty here, so the first non-empty regId is always saved
            // and forwarded, while a repeat of the stored id is only logged.
            if (!TextUtils.isEmpty(token) && (token.equals(regId))) {
                LogUtils.info(PushHelper.TAG, "regId not need refresh");
            } else {
                PushHelper.saveXmRegId(regId);
                if (tokenListener != null) {
                    tokenListener.onTokenReceived(regId);
                }
            }
        } else {
            LogUtils.info(PushHelper.TAG, "regId is null Exception");
            PushHelper.saveXmRegId(regId);
            if (tokenListener != null) {
                tokenListener.onTokenReceived(regId);
            }
        }
    }

    @Override
    public void showFloatView(JSONObject json, int flag) {
        NotificationHelper.getInstance().showFloatNotification(context,json,flag);
    }
}
