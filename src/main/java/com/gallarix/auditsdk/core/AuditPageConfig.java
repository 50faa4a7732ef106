/*
 * Parses the audit page JSON once in the constructor into typed fields, and malformed JSON becomes
 * an exception thrown to the caller. The setters can change those fields later, while page tips,
 * page style and attachment types are read from the stored JSON on each call. The app id is not
 * part of the JSON; it is fetched from the SDK's global data helper at call time. Setting the
 * audit number also sets the event logger's channel.
 */
package com.gallarix.auditsdk.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.data.model.TintColorBean;
import com.gallarix.auditsdk.skin.TintColors;
import com.gallarix.auditsdk.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AuditPageConfig {
    private final JSONObject json;
    private String auditNo;
    private String mobileNo;
    private String roomId;
    private String gpsSwitch;
    private String deviceType;
    private String[] dpiSetting;
    private String appScreenSetting;
    private String customerFeedBack;
    /**
     * -1 marks qaMode and autoRead as not given; the constructor's optInt default keeps that value
     * when a key is missing or not a number.
     */
    private int qaMode = -1;
    private int autoRead = -1;
    private boolean fileUploadSwitch = false;
    private boolean callVideo = false;

    public AuditPageConfig(String json) throws JSONException {
        try {
            // json must be assigned first, because the getAttachmentTypes call further down reads
            // it.
            this.json = new JSONObject(json);
            setGpsSwitch(getJson().optString("gpsSwitch"));
            setAuditNo(getJson().optString("auditNo"));
            // A missing key gives "", which splits to [""]; getWidth's parse then fails and
            // getHeight's index 1 is out of range, so they fall back to 640 and 480.
            setDpi(getJson().optString("dpiSetting"));
            setDeviceType(getJson().optString("deviceType"));
            setMobileNo(getJson().optString("mobileNo"));
            setRoomId(getJson().optString("roomId"));
            setScreenSetting(getJson().optString("appScreenSetting"));
            setCustomerFeedBack(getJson().optString("customerFeedBack"));
            setQaMode(getJson().optInt("qaMode", -1));
            setAutoRead(getJson().optInt("autoRead", -1));
            // Upload is enabled only when the switch is "on" and an attachmentTypes array is
            // present.
            setFileUploadEnabled(
                    "on".equals(getJson().optString("fileUploadSwitch")) &&
                            getAttachmentTypes() != null
            );
            // A missing callType defaults to "0"; only "1" means a video call.
            setVideoCall("1".equals(getJson().optString("callType", "0")));
        } catch (JSONException ex) {
            // rethrow the checked exception without declaring it
            throw AuditPageConfig.<RuntimeException>sneakyThrow(ex);
        }
    }

    public void setFileUploadEnabled(boolean fileUploadSwitch) {
        this.fileUploadSwitch = fileUploadSwitch;
    }

    private void setVideoCall(boolean videoCall) {
        callVideo = videoCall;
    }

    public boolean isGpsOn() {
        return "on".equals(gpsSwitch);
    }

    public String getAuditNo() {
        return auditNo;
    }

    public String getAppId() {
        return AuditSdk.get().getDataHelper().getCurrentAppId();
    }

    /**
     * Example: dpiSetting "1280_720" gives 1280 here and 720 in getHeight; any parse or index
     * failure is printed and the default kept.
     */
    public int getWidth() {
        int width = 640;
        try {
            width = Integer.parseInt(getDpiArray()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public int getHeight() {
        int height = 480;
        try {
            height = Integer.parseInt(getDpiArray()[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }


    public String[] getDpiArray() {
        return dpiSetting;
    }

    public boolean isDeviceTypeOne() {
        return "1".equals(deviceType);
    }

    public String getPageTip(int index) {
        JSONObject pageJson = getJson();
        if (pageJson != null) {
            JSONArray array = pageJson.optJSONArray("pageTipList");
            if (array != null) {
                // Returns the tip of the first entry whose sn equals index; optInt yields 0 for a
                // missing sn, so index 0 also matches entries without one. No match gives "".
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    if (jsonObj == null) {
                        continue;
                    }
                    if (index == jsonObj.optInt("sn")) {
                        return jsonObj.optString("tip");
                    }
                }
            }
        }
        return "";
    }

    @Nullable
    public TintColors getPageStyle(Context context) {
        TintColors tint = null;
        try {
            JSONObject pageJson = getJson();
            if (pageJson == null) {
                return null;
            }
            JSONArray pageStyles = pageJson.optJSONArray("pageStyles");
            if (pageStyles == null) {
                return null;
            }
            // Only the first style entry is used.
            JSONObject styleJson = pageStyles.optJSONObject(0);
            if (styleJson != null) {
                String styleJsonString = styleJson.toString();
                TintColorBean tintBean = JsonUtils.fromJson(styleJsonString, TintColorBean.class);
                tint = TintColors.create(context, tintBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tint;
    }

    private JSONObject getJson() {
        return json;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isLandscape() {
        // Exact, case-sensitive match; any other value, including an empty one, counts as not
        // landscape.
        return "landscape".equals(getScreenSetting());
    }

    public String getScreenSetting() {
        return appScreenSetting;
    }

    public boolean isFeedbackOn() {
        return "on".equals(getFeedback());
    }

    public String getFeedback() {
        return customerFeedBack;
    }

    public int getQaMode() {
        return qaMode;
    }

    public int getAutoRead() {
        return autoRead;
    }

    public void setDpi(String dpi) {
        if (dpi == null) {
            dpi = "640_480";
        }
        this.dpiSetting = dpi.split("_");
    }

    public void setAuditNo(String auditNo) {
        this.auditNo = auditNo;
        // The constructor's audit number, and any set later, also becomes the event logger's
        // channel.
        EventLogger.setChannel(auditNo);
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setGpsSwitch(String gpsSwitch) {
        this.gpsSwitch = gpsSwitch;
    }

    public void setCustomerFeedBack(String customerFeedBack) {
        this.customerFeedBack = customerFeedBack;
    }

    public void setScreenSetting(String appScreenSetting) {
        this.appScreenSetting = appScreenSetting;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setQaMode(int qaMode) {
        this.qaMode = qaMode;
    }

    public void setAutoRead(int autoRead) {
        this.autoRead = autoRead;
    }

    public boolean isFileUploadEnabled() {
        return fileUploadSwitch;
    }

    public JSONArray getAttachmentTypes() {
        // Read from the JSON on each call, so setFileUploadEnabled can turn upload on even when
        // this returns null.
        return getJson().optJSONArray("attachmentTypes");
    }

    public boolean isVideoCall() {
        return callVideo;
    }

    /**
     * Whether the back end is told that the user left when the session-ended notice closes the
     * audit; as on the other ways out that end the audit, it is.
     */
    public boolean shouldStopOnFinish() {
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
