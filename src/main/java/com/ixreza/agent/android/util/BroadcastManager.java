package com.ixreza.agent.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside the app's process: receivers registered here get the intents sent here, delivered on the
 * main thread.
 */
public final class BroadcastManager {
    private static BroadcastManager instance;
    private final Context context;
    private final MessageHandler handler;
    private final List<ReceiverRegistration> registrations = new ArrayList<>();
    private final List<BroadcastBatch> pending = new ArrayList<>();

    private BroadcastManager(Context context) {
        this.context = context;
        this.handler = new MessageHandler(this, context.getMainLooper());
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity. The first
            // caller's context wins.
            instance = new BroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The same receiver can be registered several times, and each registration whose filter
     * matches gets the intent.
     */
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            ReceiverRegistration registration = new ReceiverRegistration(filter, receiver);
            registration.registered = true;
            registrations.add(registration);
        }
    }

    public void unregister(BroadcastReceiver receiver) {
        synchronized (registrations) {
            // Walks backwards so that remove(i) doesn't shift entries not yet visited. Every
            // registration of this receiver is removed, whatever its filter.
            for (int i = registrations.size() - 1; i >= 0; i--) {
                ReceiverRegistration registration = registrations.get(i);
                if (registration.receiver == receiver) {
                    // Cleared before removal, so batches already queued with this registration
                    // skip it.
                    registration.registered = false;
                    registrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for the receivers whose filter matches it; false when none does. */
    public boolean sendBroadcast(Intent intent) {
        ArrayList<ReceiverRegistration> receivers = new ArrayList<>();
        synchronized (registrations) {
            for (ReceiverRegistration registration : registrations) {
                // A negative result means no match; the last argument is only a log tag.
                if (registration.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastManager") >= 0) {
                    receivers.add(registration);
                }
            }
        }
        // With no match nothing is queued and no message is posted.
        if (receivers.isEmpty()) {
            return false;
        }
        synchronized (pending) {
            pending.add(new BroadcastBatch(intent, receivers));
            // One message drains the whole queue, so a burst of sends posts it only once.
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessage(1);
            }
        }
        return true;
    }

    /** Delivers the queued intents to their receivers that are still registered (main thread). */
    void executePendingBroadcasts() {
        List<BroadcastBatch> batches;
        synchronized (pending) {
            // Copy and clear under the lock, then deliver outside it. An onReceive that sends
            // again can't deadlock, and its intent goes into the next message.
            batches = new ArrayList<>(pending);
            pending.clear();
        }
        for (BroadcastBatch batch : batches) {
            for (ReceiverRegistration registration : batch.receivers) {
                // A receiver that matched at send time but was unregistered since is skipped.
                if (registration.registered) {
                    registration.receiver.onReceive(context, batch.intent);
                }
            }
        }
    }
}
