/*
 * Detects which vendor push system the device supports, starts that system, and keeps each
 * system's registration id in PushStorage under "xm_regId" or "hw_token". isMiui reads the system
 * build.prop, and isEmui reads a system property by reflection. setAppInfo must run before
 * startMiPush; without credentials, startMiPush stores an empty id instead of starting the
 * service. getPushRegId and getPushChannel test isMiui first, so a device that passes both checks
 * is treated as the "xm" channel.
 */
package com.fenrenix.push.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pingan.papush.hwpush.HwPushManager;
import com.pingan.papush.mipush.MiPushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 用来判断手机是不是小米，华为
 */
public class PushHelper {
	/**
	 * Shared with HwTokenCallback and MiRegIdCallback for their log lines.
	 */
	static String TAG = PushHelper.class.getName();
	private static String appId;
	private static String appKey;

	/**
	 * Calls the hidden static SystemProperties.get through reflection, so the class object passed
	 * as the receiver is ignored. Every failure is logged and yields an empty string, which isEmui
	 * reads as false.
	 */
	protected static String getEmuiVersion() {
		String property = "ro.build.version.emui";
		// 反射获得类
		String emuiVersion = "";
		Class clz = null;
		String version = "";
		try {
			clz = Class.forName("android.os.SystemProperties");
			Method getMethod = clz.getDeclaredMethod("get",
					String.class);
			// 反射调用“get”方法
			version = (String) getMethod.invoke(clz, property);
			LogUtils.info(TAG,"get EMUI version is:"+version);
			if (!TextUtils.isEmpty(version)) {
				emuiVersion = version;
			}
		} catch (ClassNotFoundException e) {
			LogUtils.error(TAG," getEmuiVersion wrong, ClassNotFoundException:"+e.getMessage());
		} catch (LinkageError e) {
			LogUtils.error(TAG," getEmuiVersion wrong, LinkageError:"+e.getMessage());
		} catch (NoSuchMethodException e) {
			LogUtils.error(TAG," getEmuiVersion wrong, NoSuchMethodException:"+e.getMessage());
		} catch (NullPointerException  e) {
			LogUtils.error(TAG," getEmuiVersion wrong, NullPointerException:"+e.getMessage());
		} catch (Exception e) {
			LogUtils.error(TAG," getEmuiVersion wrong:"+e.getMessage());
		}
		return emuiVersion;
	}

	/**
	 * Returns null when neither isMiui nor isEmui is true; otherwise returns the stored id of the
	 * detected channel.
	 */
	protected static String getPushRegId(Context context){
		String pushRegId = null;
		if (isMiui()) {
			pushRegId = PushHelper.getXmRegId();
		} else if (isEmui()) {
			pushRegId = PushHelper.getHwToken();
		}
		return pushRegId;
	}
	
	/**
	 * Starts HwPushManager only when isEmui is true, with its debug flag following LogUtils.
	 * Refreshed tokens arrive through HwTokenCallback, and exceptions are logged rather than
	 * thrown.
	 */
	protected static void startHwPush(final Context context,TokenListener tokenListener) {
		try {
			boolean isEMUI = isEmui();
			LogUtils.info(TAG, "checkStartHwPush() isEMUI = " + isEMUI);
			if (isEMUI) {
				HwPushManager.setDebug(LogUtils.isEnabled());
				HwPushManager.startService(context,new HwTokenCallback(tokenListener));
			}
		}catch (Exception e){
			LogUtils.error(TAG, "checkStartHwPush() error = " + e.getMessage());
		}
	}

	protected static void saveHwToken(String regId){
		PushStorage.put("hw_token", regId);
	}

	protected static void setAppInfo(String appId, String appKey) {
		PushHelper.appId = appId;
		PushHelper.appKey = appKey;
	}
	
	protected static void startMiPush(final Context context,final TokenListener tokenListener) {
		
		// A missing appId or appKey stores an empty id and returns without checking isMiui.
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey)) {
			PushHelper.saveXmRegId("");
		} else {
			try {
				boolean isMIUI = isMiui();
				LogUtils.info(TAG, "checkStartMiPush() isMIUI = " + isMIUI);
				if (isMIUI) {
					MiPushManager.setDebug(LogUtils.isEnabled());
					MiPushManager.startService(context,appId,appKey,new MiRegIdCallback(tokenListener,context));
				}
			}catch (Exception e){
				LogUtils.error(TAG, "checkStartMiPush() error = " + e.getMessage());
			}
		}
	}

	protected static void saveXmRegId(String regId){
		PushStorage.put("xm_regId", regId);
	}

	protected static boolean isEmui(){
		// Any non-empty version string, whatever its value, makes this true.
		return !"".equals(getEmuiVersion());
	}
	
	protected static boolean isMiui() {
		// Only an exact, case-sensitive manufacturer match reads build.prop. The method returns
		// true if any one of the three keys is present. An unreadable file is logged and falls
		// through to false.
		if (Build.MANUFACTURER.equals("Xiaomi")) {
			File file = new File(Environment.getRootDirectory(), "build.prop");
			Properties properties = new Properties();
			try {
				properties.load(new FileInputStream(file));
				return properties.getProperty("ro.miui.ui.version.code", null) != null
						|| properties.getProperty("ro.miui.ui.version.name", null) != null
						|| properties.getProperty("ro.miui.internal.storage", null) != null;
			} catch (IOException e) {
				LogUtils.error(TAG, " isMIUI wrong: "+e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Returns "xm", "hw" or null, checking isMiui before isEmui just like getPushRegId.
	 */
	protected static String getPushChannel(){
		String channel = null;
		if (PushHelper.isMiui()) {
			channel = "xm";
		} else if (PushHelper.isEmui()) {
			channel = "hw";
		}
		return channel;
	}

	/**
	 * A storage exception is logged and null is returned.
	 */
	protected static String getXmRegId(){
		String xmRegId = null;
		try {
			LogUtils.info(TAG, "getXMRegId() begin ");
			xmRegId = PushStorage.get("xm_regId");
			LogUtils.info(TAG, "getXMRegId() end = " + xmRegId);
		} catch (Exception e) {
			LogUtils.error(TAG, "getXMRegId() error = " + e.getMessage());
		}
		return xmRegId;
	}

	protected static String getHwToken(){
		String token = null;
		try {
			LogUtils.info(TAG, "getHWToken() begin ");
			token = PushStorage.get("hw_token");
			LogUtils.info(TAG, "getHWToken() end = " + token);
		} catch (Exception e) {
			LogUtils.error(TAG, "getHWToken() error = " + e.getMessage());
		}
		return token;
	}
}
