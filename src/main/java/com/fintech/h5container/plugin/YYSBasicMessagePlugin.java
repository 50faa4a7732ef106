/*
 * Answers web-page bridge calls with native data and actions: device and app info, the bundled H5
 * version, agent user info, JSON passed in the launching intent, clipboard and orientation
 * requests, and the window's screenshot flag. execute stores the action, arguments and callback in
 * fields before it routes to getBasicMessage, which dispatches on the action string. The stored
 * fields let a later onRequestPermissionResult replay the same request after the READ_PHONE_STATE
 * prompt, which only searchSomeMessage on API 23 and above triggers. Each new execute call
 * overwrites the three fields, so a replay uses whatever call came last.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.ClipboardUtil;
import com.fintech.h5container.utils.DeviceInfoHelper;
import com.fintech.h5container.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYSBasicMessagePlugin extends CordovaPlugin {
    /**
     * Together with mAction and mArgs, holds the inputs of the latest execute call so the
     * permission callback for request code 100 can rerun getBasicMessage with them.
     */
    private CallbackContext mMCallbackContext;
    private String mAction;

    private CordovaArgs mArgs;

    /**
     * Builds a new object with five entries: system name, OS version, app name, package name and
     * app version, each read from the helper utilities for the given context.
     */
    private JSONObject getAllBasicMessage(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceSystemName", DeviceInfoHelper.getInstance(context).getDeviceSystemName());
        jsonObject.put("deviceSystemVersion", AppInfoUtils.getOsVersion(context));//版本号
        jsonObject.put("appName", AppInfoUtils.getAppName(context));//应用名
        jsonObject.put("packageName", AppInfoUtils.getAppPackage(context));//包名
        jsonObject.put("appVersion", AppInfoUtils.getAppVersion(context));//应用版本号
        return jsonObject;
    }

    /**
     * Runs the branch whose name matches action. An unmatched action, or a matched branch that
     * exits early, sends nothing to callbackContext. Any Throwable from the branches, including
     * checked JSONException from argument reads or parsing, is rethrown unchanged through
     * sneakyThrow, so the method needs no throws clause.
     */
    private void getBasicMessage(String action, CordovaArgs args, CallbackContext callbackContext) {
        try {
            if ("searchSomeMessage".equals(action)) {
                Context context = cordova.getActivity().getApplicationContext();
                LogUtil.debug("searchSomeMessage", "getBasicMessage: ===action===" + action);
                try {
                    // Expects the first argument to be an array whose first item is "all", as in
                    // [["all"]]. Any other value sends no reply. A JSONException from a wrong
                    // argument shape is caught just below and only printed.
                    if (args.getJSONArray(0).getString(0).equals("all")) {
                        JSONObject allBasicMessage = getAllBasicMessage(context);
                        if (allBasicMessage == null) {
                            callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        }
                        callbackContext.success(allBasicMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("getSDKVersion".equals(action)) {
                LogUtil.debug("getSDKVersion", "getBasicMessage: ===action===" + action);
                Activity activity = cordova.getActivity();
                // An empty version is reported as an error. Otherwise the page gets one string.
                // For example, version "1.2" and release time "t" give
                // "sdkVersion:1.2\nreleaseTime:t".
                String sdkVersion = AppInfoUtils.getH5Version(activity);
                if (TextUtils.isEmpty(sdkVersion)) {
                    callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                } else {
                    String sdkReleaseTime = AppInfoUtils.getH5Time(activity);
                    callbackContext.success("sdkVersion:" + sdkVersion + "\nreleaseTime:" + sdkReleaseTime);
                }
            } else if ("getDeviceInfo".equals(action)) {
                // 暂不处理
            } else if ("getAgentUserInfo".equals(action)) {
                LogUtil.debug("getAgentUserInfo", "getAgentUserInfo: ===action===" + action);
                Activity activity = cordova.getActivity();
                // Only a BaseActivity host can supply agent user info. With any other activity
                // this branch sends no callback.
                if (activity instanceof BaseActivity) {
                    JSONObject agentUser = ((BaseActivity) activity).getAgentUserInfo();
                    if (agentUser == null || agentUser.length() <= 0) {
                        callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    }
                    LogUtil.debug("getAgentUserInfo", "getAgentUserInfo: ===agentUser===" + agentUser);
                    callbackContext.success(agentUser);
                }
            } else if ("getDataInfo".equals(action)) {
                LogUtil.debug("getDataInfo", "getDataInfo: ===action===" + action);
                // The JSON text comes from the "dataInfo" string extra of the intent that started
                // the activity. Text that is not a JSON object makes the constructor throw, and
                // that exception leaves the method through sneakyThrow.
                String dataStr = cordova.getActivity().getIntent().getStringExtra("dataInfo");
                if (TextUtils.isEmpty(dataStr)) {
                    callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    return;
                }
                JSONObject dataObj = new JSONObject(dataStr);
                LogUtil.debug("getDataInfo", "getDataInfo: ===dataStr===" + dataStr);
                callbackContext.success(dataObj);
            } else if ("executeH5InfoAction".equals(action)) {
                // The reply, if any, is left to doH5TransferNativeAction and the activity it
                // forwards to.
                doH5TransferNativeAction(args, callbackContext);
            } else if ("setSecure".equals(action)) { // 是否允许截屏
                Activity activity  = cordova.getActivity();
                // The boolean is read here, on the calling thread. The flag change itself is
                // posted with runOnUiThread so it runs on the activity's UI thread.
                boolean isSecure = args.getBoolean(0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWindowSecure(activity, isSecure);
                    }
                });
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Tests the FLAG_SECURE bit before changing it, so asking for the state the window already has
     * only writes a log line. With the flag set, Android keeps the window's content out of
     * screenshots and non-secure displays.
     */
    private void setWindowSecure(Activity activity, boolean secure) {
        if(secure) {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)!=0) {
                LogUtil.debug("dhs", "flag already set secure");
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }else {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)==0) {
                LogUtil.debug("dhs", "flag already set unsecure");
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Takes either one action object or an array of them as the first argument. For one object,
     * copyTeamCode copies the teamCode value to the clipboard, and the two transform actions ask a
     * ContainerActivity to switch orientation. The whole object is then passed to
     * ContainerActivity.executeH5InfoAction whatever its action is, and that is the only path here
     * that hands callbackContext on. For an array, only copyTeamCode is acted on and no callback
     * is sent. JSON errors are caught and printed.
     */
    private void doH5TransferNativeAction(CordovaArgs args, CallbackContext callbackContext) {
        try {
            String action = null;
            if (args.get(0) instanceof JSONObject) {
                JSONObject actionData = args.getJSONObject(0);
                // Without an "action" key, action stays null. TextUtils.equals then matches no
                // branch, but the object is still forwarded below.
                if (actionData.has("action")) action = actionData.getString("action");
                if (TextUtils.equals(action, "copyTeamCode")) {
                    String copyContent = actionData.getString("teamCode");//团队码
                    ClipboardUtil.copyToClipboard(copyContent, cordova.getActivity().getApplicationContext());
                    LogUtil.debug("executeH5InfoAction", "executeH5InfoAction: ===copyContent===" + copyContent);
                }else if (TextUtils.equals(action, "landscapeTransform")){
                    if(cordova.getActivity() instanceof ContainerActivity){
                        ((ContainerActivity)cordova.getActivity()).requestOrientationSwitch(true);
                    }
                }else if (TextUtils.equals(action, "portraitTransform")){
                    if(cordova.getActivity() instanceof ContainerActivity){
                        ((ContainerActivity)cordova.getActivity()).requestOrientationSwitch(false);
                    }
                }

                if(cordova.getActivity() instanceof ContainerActivity){
                    ((ContainerActivity)cordova.getActivity()).executeH5InfoAction(actionData,callbackContext);
                }
            } else if (args.get(0) instanceof JSONArray) {
                JSONArray actionJsonArr = args.getJSONArray(0);
                for (int i = 0; i < actionJsonArr.length(); i++) {
                    JSONObject actionData = actionJsonArr.getJSONObject(i);
                    // Resets action for every element so that an element without the key does not
                    // reuse the previous element's action.
                    if (actionData.has("action")) action = actionData.getString("action"); else action = null;
                    LogUtil.debug("getDataInfo", "getDataInfo: ===action===" + action);
                    if (TextUtils.equals(action, "copyTeamCode")) {
                        // getString throws when teamCode is missing. That exception ends the loop,
                        // so the remaining elements are skipped, and it is caught below.
                        String copyContent = actionData.getString("teamCode");//团队码
                        ClipboardUtil.copyToClipboard(copyContent, cordova.getActivity().getApplicationContext());
                        LogUtil.debug("executeH5InfoAction", "executeH5InfoAction: ===copyContent===" + copyContent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================================================================================
    // 复写CordovaPlugin类的方法
    // ============================================================================================
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {

        // Saved before any permission request, because the grant result arrives later in
        // onRequestPermissionResult, which reads only these fields.
        mMCallbackContext = callbackContext;
        mArgs = args;
        mAction = action;

        //读取手机状态权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (TextUtils.equals(action, "searchSomeMessage")) {
                if (ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100 must match the case in onRequestPermissionResult. The
                    // answer arrives asynchronously, and execute still returns true before it
                    // does.
                    PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission.READ_PHONE_STATE});
                } else {
                    getBasicMessage(mAction, args, callbackContext);
                }
            } else {
                getBasicMessage(mAction, args, callbackContext);
            }
        } else {
            getBasicMessage(mAction, args, callbackContext);
        }

        // Returns true for every action, known or not, so the bridge treats all of them as
        // handled.
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        switch (requestCode) {
            case 100:
                // Only the first result is read, which holds because exactly one permission is
                // requested; an empty result counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getBasicMessage(mAction, mArgs, mMCallbackContext);
                } else {
                    // A refused permission sends the no-authority error to the callback saved by
                    // the last execute call.
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());//无权使用插件提示
                }
                break;

            default:
                // Other request codes go to the base class.
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    // 不声明受检异常而原样重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler sees no checked
        // exception. The cast is erased at runtime, so the original throwable is thrown as it is.
        // The declared RuntimeException return type lets callers write "throw sneakyThrow(t)" to
        // end a path.
        throw (T) thrown;
    }
}
