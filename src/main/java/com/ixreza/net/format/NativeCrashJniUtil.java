/*
 * Passes a crash message to NativeCrashHandler and records custom trace steps as actions. For
 * example, thread "main" and function "onLoad" become "main@onLoad(自定义)".
 */
package com.ixreza.net.format;

import com.ixreza.agent.android.crash.so.NativeCrashHandler;
import com.ixreza.useraction.UserActionTracker;

public class NativeCrashJniUtil {
    public void throwNativeCrash(String msg){
        NativeCrashHandler.getInstance().handleCrash(msg);
    }
    public void addCrashTrace(String threadName, String funName){
        UserActionTracker.getInstance().onAction(threadName + "@" + funName + "(自定义)");
    }

}
