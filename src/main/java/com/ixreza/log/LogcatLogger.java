/*
 * Writes to Android logcat only while the agent configuration enables logging, checked on every
 * call, with the same thresholds as FileLogger: default 3, debug only at 5, info and notice from
 * 3, warn from 2, error from 1. notice goes out under a different tag from the other levels.
 */
package com.ixreza.log;

import android.util.Log;

import com.ixreza.config.AgentConfig;

public final class LogcatLogger implements Logger {
	private int level = 3;

	public final void debug(String paramString) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level == 5))
			Log.d("WiseAPMSDK-Agent", paramString);
	}

	public final void info(String paramString) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level >= 3))
			Log.i("WiseAPMSDK-Agent", paramString);
	}

	public final void notice(String paramString) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level >= 3))
			Log.i("DHX", paramString);
	}

	public final void warn(String paramString) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level >= 2))
			Log.w("WiseAPMSDK-Agent", paramString);
	}

	public final void error(String paramString) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level > 0))
			Log.e("WiseAPMSDK-Agent", paramString);
	}

	public final void error(String paramString, Throwable paramThrowable) {
		if ((AgentConfig.getInstance().isLogEnabled()) && (level > 0))
			Log.e("WiseAPMSDK-Agent", paramString, paramThrowable);
	}

	public final void setLevel(int paramInt) {
		// Levels outside 1 to 5 throw and leave the current level unchanged.
		if ((paramInt > 5) || (paramInt <= 0))
			throw new IllegalArgumentException("Log level is not between ERROR and DEBUG");
		this.level = paramInt;
	}
}
