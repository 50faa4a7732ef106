package com.fenrenix.push.service;

/**
 * Fires a stored local push when its time comes.
 */
final class LocalPushSendTask implements Runnable {
    final LocalPushManager manager;
    final String pushId;

    LocalPushSendTask(LocalPushManager manager, String pushId) {
        this.manager = manager;
        this.pushId = pushId;
    }

    @Override
    public void run() {
        manager.sendLocalPushes(pushId);
    }
}
