/*
 * Holds one broadcast receiver together with its IntentFilter and a mutable registered flag that
 * starts false; toString renders it as Receiver{receiver filter=filter}.
 */
package com.ixreza.agent.android.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

final class ReceiverRegistration {
    final IntentFilter filter;
    boolean registered;
    final BroadcastReceiver receiver;

    ReceiverRegistration(IntentFilter filter, BroadcastReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(this.receiver);
        builder.append(" filter=");
        builder.append(this.filter);
        builder.append("}");
        return builder.toString();
    }
}
