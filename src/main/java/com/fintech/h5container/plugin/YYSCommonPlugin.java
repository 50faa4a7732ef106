/*
 * Handles three page actions: nativeCallJs logs its first argument, foreBackground streams "fore"
 * and "back" to the page as the app changes state, and callNuxLog forwards a log entry to
 * NuxLogger. Every execute call, whatever the action, first passes its callback to
 * CallbackContainer.saveCallback together with keepArray. onDestroy later removes the kept
 * callbacks with the same array and unregisters the foreground/background listener. Unknown
 * actions fall through to the base execute.
 */
package com.fintech.h5container.plugin;

import android.text.TextUtils;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.lifecycle.ForeBackgroundMonitor;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NuxLogger;

import org.json.JSONObject;

public class YYSCommonPlugin extends CordovaPlugin {

    /**
     * Action names whose callbacks CallbackContainer keeps. The same array is passed again in
     * onDestroy to remove them.
     */
    private String[] keepArray = {"nativeCallJs"};
    /**
     * Created once, on the first foreBackground call. It reads foreBackCallback when an event
     * fires, so a later foreBackground call sends events to the newest callback.
     */
    private ForeBackgroundMonitor.Callback callBack;
    private CallbackContext foreBackCallback;

    /**
     * setKeepCallback(true) leaves the callback open so that one foreBackground call can receive
     * many "fore" and "back" results. Nothing is sent when no callback is stored.
     */
    private void sendKeepSuccessMessage(CallbackContext callbackContext,String message){
        PluginResult dataResult = new PluginResult(PluginResult.Status.OK, message);
        dataResult.setKeepCallback(true);
        if(callbackContext != null) {
            callbackContext.sendPluginResult(dataResult);
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {

        mMCallbackContext = callbackContext;
        // Runs before dispatch, so every call, including unknown actions, goes through
        // saveCallback.
        CallbackContainer.INSTANCE.saveCallback(action,keepArray,callbackContext);

        if ("nativeCallJs".equals(action)) {
            LogUtil.error("YYSCommonPlugin","execute(YYSCommonPlugin.java:32)"+args.get(0), null);
            return true;
        }else if ("foreBackground".equals(action)) {
            foreBackCallback = callbackContext;
            if(callBack == null) {
                callBack = new ForeBackgroundMonitor.Callback() {
                    @Override
                    public void onForeground() {
                        sendKeepSuccessMessage(foreBackCallback, "fore");
                    }

                    @Override
                    public void onBackground() {
                        sendKeepSuccessMessage(foreBackCallback, "back");
                    }
                };
            }
            ForeBackgroundMonitor.getInstance().register(callBack);
            return true;

        }else if("callNuxLog".equals(action)){
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                // optString returns "" for a missing key. Any logLevel other than "error",
                // including an empty one, is logged at info level.
                String logLevel = jsonObject.optString("logLevel");
                String tag = jsonObject.optString("tag");
                String logText = jsonObject.optString("logText");

                // The class is looked up by name at runtime. If it is not present, the exception
                // is only logged, no entry is written, and the action still returns true.
                Class<?> clazz = Class.forName("com.fintech.nuxlog.api.NuxH5");
                if(TextUtils.equals(logLevel,"error")){
                    NuxLogger.INSTANCE.error(tag,clazz,logText);
                }else{
                    NuxLogger.INSTANCE.info(tag,clazz,logText);
                }
            } catch (ClassNotFoundException e) {
                LogUtil.error("nuxLog::print log from h5~",e.toString());
            }
            return true;
        }
        // Unknown actions go to the base execute, which reports them to the page as invalid.
        return super.execute(action,args,callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error("YYSCommonPlugin","onDestroy(YYSCommonPlugin.java:42)"+keepArray);
        // Passes the same keepArray used in execute, so the callbacks saved for those actions are
        // cleared when the plugin is destroyed.
        CallbackContainer.INSTANCE.removeCallbackContext(keepArray);
        if(callBack != null) {
            ForeBackgroundMonitor.getInstance().unregister(callBack);
        }
    }
}
