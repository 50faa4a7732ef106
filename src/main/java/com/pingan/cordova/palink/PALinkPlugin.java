/*
 * Cordova plugin that hands a pending link URL, kept in FactoringApplication.palinkUrl, to a
 * JavaScript callback. The "initCallback" action registers this plugin and its callback statically
 * and at once delivers any URL already waiting; any other action returns false.
 */
package com.pingan.cordova.palink;

import android.text.TextUtils;

import com.evvino.factoring.application.FactoringApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PALinkPlugin extends CordovaPlugin {

	public static CallbackContext mCallbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean isSuccess = true;
		if ("initCallback".equals(action)) {
			FactoringApplication.paLinkPlugin = this;
			mCallbackContext = callbackContext;
			if (!TextUtils.isEmpty(FactoringApplication.palinkUrl)) {
				handleLinkUrl(FactoringApplication.palinkUrl);
			}

		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	public void handleLinkUrl(String url) {
		if (mCallbackContext != null) {
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, url);
			// Keeping the callback lets the same JavaScript handler receive later URLs, and
			// clearing palinkUrl afterwards stops one URL being delivered twice; with no callback
			// yet, the URL stays stored until initCallback arrives.
			mPlugin.setKeepCallback(true);
			mCallbackContext.sendPluginResult(mPlugin);
			FactoringApplication.palinkUrl = "";
		}
	}
}
