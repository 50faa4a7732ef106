/*
 * Handles token refreshes from HwPushManager. A new or changed token is saved through
 * PushHelper.saveHwToken and passed to the optional TokenListener. A token equal to the one
 * already stored is only logged.
 */
package com.fenrenix.push.util;

import android.text.TextUtils;

import com.pingan.papush.hwpush.HwPushManager;

final class HwTokenCallback implements HwPushManager.HWCallback{
    final TokenListener tokenListener;

    HwTokenCallback(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void refreshToken(String regId) {
        // An empty regId skips the comparison with the stored token, so it is still saved and
        // still forwarded to the listener.
        if (!TextUtils.isEmpty(regId)) {
            String token = PushHelper.getHwToken();
            if (!TextUtils.isEmpty(token) && (token.equals(regId))) {
                LogUtils.info(PushHelper.TAG, "regId not need refresh");
            } else {
                PushHelper.saveHwToken(regId);
                if (tokenListener != null) {
                    tokenListener.onTokenReceived(regId);
                }
            }
        } else {
            LogUtils.info(PushHelper.TAG, "regId is null Exception");
            PushHelper.saveHwToken(regId);
            if (tokenListener != null) {
                tokenListener.onTokenReceived(regId);
            }
        }
    }
}
