/*
 * Passes each received token, together with the Context given at construction, to
 * PushHelper2.checkUploadA3id.
 */
package com.fenrenix.push.util;

import android.content.Context;

final   class ContextTokenSaver implements TokenListener {
    final Context context;

    ContextTokenSaver(Context context) {
        this.context = context;
    }

    @Override
    public void onTokenReceived(String token) {
        PushHelper2.checkUploadA3id(context, token);
    }
}
