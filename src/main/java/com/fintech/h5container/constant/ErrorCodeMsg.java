/*
 * Builds the error payloads sent to the page. Each method returns a new JSONObject with an integer
 * "code" and a text "message", so callers may change it freely. Codes are not unique: 4 serves the
 * named-permission, photo and storage cases, and 2006 serves both the unknown error and the
 * call-record permission, so a receiver must read the message to tell them apart. The catch blocks
 * only print, and the object is returned even then.
 */
package com.fintech.h5container.constant;

import android.text.TextUtils;

import com.fintech.h5container.utils.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误信息 code 码
 *
 */
public class ErrorCodeMsg implements NoProguard {

    public static JSONObject getQHMsgNoCamera() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 0);
            info.put("message", "设备无相机");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getQHMsgNoGeoAuthority() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 3);
            info.put("message", "无地理位置权限");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getQHMsgFaceRecognitionFailed() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 2);
            info.put("message", "人脸识别失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getQHMsgNoAuthority() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 1);
            info.put("message", "无此权限");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * An empty or null sec becomes "此", which gives exactly the message of getQHMsgNoAuthority but
     * with code 4 instead of 1. A value such as "相机" gives "无相机权限".
     */
    public static JSONObject getQHMsgNoAuthoritySpec(String sec) {
        JSONObject info = new JSONObject();
        try {
            if (TextUtils.isEmpty(sec)) {
                sec = "此";
            }
            info.put("code", 4);
            info.put("message", String.format("无%s权限", sec));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Free-form variant that stores the given message and code as passed.
     */
    public static JSONObject getError(String message, int code) {
        JSONObject info = new JSONObject();
        try {
            info.put("code", code);
            info.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Code 20000 is what ChannelCenter sends back when no registered channel matches an action.
     */
    public static JSONObject getErrorChannel() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 20000);
            info.put("message", "channel is null");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }


    public static JSONObject getQHMsgNoPhotoPlugin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 4);
            jsonObject.put("message", "获取图片失败，请重试");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Contact permission has its own code, 20, rather than one of the single-digit permission
     * codes.
     */
    public static JSONObject getQHMsgNoContactAuthority() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 20);
            info.put("message", "无联系人权限");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }



    public static JSONObject getQHMsgStorageAuthority() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 4);
            info.put("message", "无存储读取权限");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getQHMsgAbandonUsePlugin() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 2001);
            info.put("message", "主动退出插件");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 缺少必要参数
     */
    public static JSONObject getQHMsgLoseParas() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 2000);
            info.put("message", "缺少必要参数");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getQHMsgOther() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 2006);
            info.put("message", "未知错误");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 无通话记录权限
     */
    public static JSONObject getQHMsgCallRecord() {
        JSONObject info = new JSONObject();
        try {
            info.put("code", 2006);
            info.put("message", "无通话记录权限");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
