package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * STAND-IN for the Huawei push agent's event receiver base class (see PushReceiver).
 */
public abstract class PushEventReceiver extends PushReceiver {
}
