/*
 * Starts the push service in each listed package. This app's own package and the excluded package
 * are skipped.
 */
package com.fenrenix.push.service;

import java.util.List;

import com.fenrenix.push.util.PushHelper2;

class PackageWakeTask implements Runnable {

	final ServiceCore owner;
	final List packageNames;
	final String excludedPackage;

	PackageWakeTask(ServiceCore owner, List packageNames,
			String excludedPackage) {

		this.owner = owner;
		this.packageNames = packageNames;
		this.excludedPackage = excludedPackage;
	}

	@Override
	public void run() {

		// The raw list is cast to String; a non-String element throws ClassCastException, and a
		// null element throws on equals.
		for (String pn : (List<String>) packageNames) {

			if ((!pn.equals(owner.context.getPackageName()))
					&& (!pn.equals(excludedPackage))) {

				PushHelper2.startPushService(owner.context, pn);
			}
		}
	}
}
