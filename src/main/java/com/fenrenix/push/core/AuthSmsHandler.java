/*
 * Handler that turns messages posted by AuthSmsRequestCallback into AuthSmsCallBack calls. What 0
 * carries error text and what 1 carries the result code; any other what value is ignored.
 */
package com.fenrenix.push.core;

import android.os.Handler;
import android.os.Message;

import com.fenrenix.push.AuthSmsCallBack;

final class AuthSmsHandler extends Handler {

    final AuthSmsCallBack callback;

    AuthSmsHandler(AuthSmsCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 0:

                Object err = msg.obj;
                // An error message with a null obj still reaches the callback, as callBack(null,
                // null).
                Exception e = (err == null) ? null : new Exception(err.toString());
                callback.callBack(e, null);

                break;
            case 1:

                Object code = msg.obj;
                String result = (code == null) ? null : code.toString();
                callback.callBack(null, result);

                break;
        }
    }
}
