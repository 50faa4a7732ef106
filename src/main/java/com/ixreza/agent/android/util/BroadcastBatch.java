/*
 * Pairs one broadcast Intent with a list of receiver registrations; both references are set once
 * in the constructor.
 */
package com.ixreza.agent.android.util;

import android.content.Intent;

import java.util.ArrayList;

final class BroadcastBatch {
    final Intent intent;
    final ArrayList<ReceiverRegistration> receivers;

    BroadcastBatch(Intent intent, ArrayList<ReceiverRegistration> receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}
