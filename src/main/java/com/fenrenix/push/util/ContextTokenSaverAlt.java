/*
 * Forwards each received push registration id, with the Context held since construction, to
 * PushHelper2.checkUploadA3id.
 */
package com.fenrenix.push.util;

import android.content.Context;

final   class ContextTokenSaverAlt implements TokenListener {
    final Context context;

    ContextTokenSaverAlt(Context context) {
        this.context = context;
    }

    @Override
    public void onTokenReceived(String pushRegId) {
        PushHelper2.checkUploadA3id(context, pushRegId);
    }
}
