/*
 * Runs on a pool thread and passes the event and extra, with the listener's context, to
 * PushManager2.uploadLocation.
 */
package com.fenrenix.push.core;

class StatisEventTask implements Runnable {

    final StatisEventListener outer;
    final String event;
    final String extra;

    StatisEventTask(StatisEventListener outer, String event, String extra) {
        this.outer = outer;
        this.event = event;
        this.extra = extra;
    }

    @Override
    public void run() {
        PushManager2.uploadLocation(outer.context,event,extra);
    }
}
