/*
 * Sets up storage, notification package data, preferences and PushHelper2 state for a context, in
 * a fixed sequence. PushAppStarter calls initDeviceState first, on its background thread.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StorageUtil;

public class PushInitHelper {

    public static void initDeviceState(Context context) {

        PushStorage.init(context);

        PushHelper2.refreshNotificationPackages(context);

        StorageUtil.initPreferences(context);

        PushHelper2.initPush(context);

        //核心帮助类初始化
        PushHelper2.init(context);

    }

    //始终返回true
    public static boolean isSupported(){
        return true;
    }

}
