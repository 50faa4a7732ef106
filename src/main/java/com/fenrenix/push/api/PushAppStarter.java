/*
 * Background job that brings the push SDK up in a fixed order. It first sets up device state and
 * storage, then asks the push service to start with the tag "service-start", and then switches on
 * statistics-only mode.
 */
package com.fenrenix.push.api;

import android.content.Context;

import com.fenrenix.push.core.PushInitHelper;
import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.service.PushServiceStarter;
import com.fenrenix.push.util.LogUtils;

final class PushAppStarter implements Runnable {

    final Context context    ;

    PushAppStarter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        PushInitHelper.initDeviceState(context);

        LogUtils.debug(PushFacade.tag,"PushAppHelper.start() is executed... ");

        //Push service start
        PushServiceStarter.start(context,"service-start");

        // This runs last, after the service start has been requested and device state has been set
        // up.
        PushManager2.setStatisticsOnly(context,true);

    }
}
