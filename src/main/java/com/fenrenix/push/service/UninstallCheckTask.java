/*
 * Handles a package-removed intent. It records the removal through
 * PushMessageHandler.recordUninstall only when the package is in PushHelper2.notificationPackages
 * and the uninstall-report package is this app.
 */
package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.StringUtils;

final class UninstallCheckTask implements Runnable {

	final Intent intent;
	final Context context;

	UninstallCheckTask(Intent intent, Context context) {

		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {

		String dataString = intent.getDataString();
		// Same "package:" prefix cut as onDataIntent, e.g. "package:com.example.app" gives
		// "com.example.app".
		String uninstall_packageName = dataString.substring("package:".length());
		boolean isContains = PushHelper2.notificationPackages != null
				&& !StringUtils.isEmpty(uninstall_packageName)
				&& PushHelper2.notificationPackages
						.contains(uninstall_packageName);

		if (isContains) {

			String uninstallReport = PushHelper2
					.getUninstallReportPackage(context);

			// Compared against this app's own package name, so an app that
			// getUninstallReportPackage does not name skips recording.
			if (!uninstallReport.isEmpty()
					&& uninstallReport.equals(context.getApplicationInfo().packageName)) {

				PushMessageHandler
						.recordUninstall(context, uninstall_packageName);
			}
		}
	}
}
