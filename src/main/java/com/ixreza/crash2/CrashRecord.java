/*
 * Turns a Throwable into a crash record. It picks the deepest cause in the chain that carries
 * stack frames and formats those frames as text. It then stores the exception's simple class name,
 * the full trace and a one-line label. While scanning frames it may also set safe-guard
 * preferences.
 */
package com.ixreza.crash2;

import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;

public final class CrashRecord extends com.ixreza.crash.CrashRecord
{
	public String exceptionName;
	public String stackTrace;
	
	public CrashRecord(Throwable mThrowable) {
		super();
		if (mThrowable != null) {
			// 找到有堆栈信息的异常
			Throwable causeThrowable = mThrowable.getCause();
			// Takes the first cause whenever it exists, then descends while the next cause has a
			// non-empty trace. For example, chain A->B->C with frames everywhere yields C, and an
			// A with no cause stays A.
			if (causeThrowable != null && causeThrowable.getStackTrace() != null) {
				while (causeThrowable.getCause() != null && causeThrowable.getCause().getStackTrace() != null && causeThrowable.getCause().getStackTrace().length != 0) {
					causeThrowable = causeThrowable.getCause();
				}
				mThrowable = causeThrowable;
			}
		} else {
			mThrowable = null;
		}

		if (mThrowable != null) {
			StackTraceElement[] stackTraceElement;
			int i;
			String string = "";

			// 保存堆栈信息
			stackTraceElement = mThrowable.getStackTrace();
			// With an empty trace, exceptionName, stackTrace and label are left unset.
			if (stackTraceElement != null && stackTraceElement.length > 0) {
				for (i = 0; i < stackTraceElement.length; i++) {
					//堆栈信息包含WiseAPM包名时保存到本地
					String string2 = "" + stackTraceElement[i];
					// Each matching frame writes the same two preferences again; frames whose text
					// contains "Instrumentation" or "uncaughtException" are excluded.
					if (AgentConfig.getInstance().isSafeGuardEnabled()) {
						if (string2.contains("com.ixreza.") && !string2.contains("Instrumentation") && !string2.contains("uncaughtException")) {
                            ActivityHandler.putBooleanPreference(RequestSender.getAppContext(), "CrashSafeGuard", "safeGuard", true);
                            ActivityHandler.putStringPreference(RequestSender.getAppContext(), "AppVersion", "version", AgentImpl.getAppName());
                        }
                    }
					string = string + "at " + stackTraceElement[i] + "\r\n";
				}

				// 保存异常名
				String string2 = "Caused by: " + mThrowable.getClass().getName();
				// Splitting on dots keeps the last segment, so "Caused by:
				// java.lang.IllegalStateException" gives "IllegalStateException"; a class without
				// a package keeps the whole "Caused by: " text.
				String[] arrayOfString = string2.split("\\.");
				String string4 = arrayOfString[arrayOfString.length - 1];

				// 保存异常消息
				String msg = mThrowable.getMessage();
				// A null or empty message still leaves the trailing colon.
				String string3 = string2 + ":" + ((msg == null || msg.length() <= 0) ? "" : msg);

				String trace = string3 + "\r\n" + string;

				this.exceptionName = string4;
				this.stackTrace = trace;

				label = string3;
			}
		}
	}
}
