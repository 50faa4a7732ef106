package com.ixreza.config;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;
import com.ixreza.log.Logger;
import com.ixreza.log.LogManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 配置的持久化读写，以及AgentImpl处理线程的管理
 */
public class ConfigStore {

	AgentImpl agent;
	private Handler handler;
	long lastRunTime = 0;
	boolean active = true;
	boolean shutdown = false;
	Logger logger = LogManager.getLogger();

	private LooperThread thread = new NamedLooperThread("WiseAPMSDK-AgentImplHandler");

	/**
	 * Does nothing until loadConfig has created the editor. Writes use commit(), which is
	 * synchronous and blocks the calling thread on disk I/O.
	 */
	private static void writeStringSet(String key, String[] values, boolean append) {
		SharedPreferences.Editor editor = AgentConfig.getInstance().configEditor;
		if (editor != null) {
			if(append) {
				SharedPreferences preference = AgentConfig.getInstance().configPrefs;
				String[] existValue = null;
				if(preference != null) {
					Set<String> stringSet = preference.getStringSet(key, null);
					// With no stored set, existValue stays null, so the merge is skipped and the
					// code falls through to a plain overwrite with the new values.
					if(stringSet == null) {
						existValue = null;
					} else {
						existValue = new String[stringSet.size()];
						Iterator<String> iterator = stringSet.iterator();
						// Null entries leave null in the array, so null can enter the merged set.
						for(int i = 0; i < stringSet.size(); i++) {
							String str = iterator.next();
							if(str != null) {
								existValue[i] = str;
							}
						}
					}

				} else {
					existValue = new String[] { };
				}
				if(existValue != null) {
					Set<String> append_sets = new HashSet<String>();
					for(String ev : existValue) {
						append_sets.add(ev);
					}
					for (String value : values) {
						append_sets.add(value);
					}
					editor.putStringSet(key, append_sets);
					editor.commit();
					return;
				}
			}
			Set<String> dest = new HashSet<String>();
			for (String value : values) {
				dest.add(value);
			}
			editor.putStringSet(key, dest);
			editor.commit();
		}
	}

	public static void putStringArray(String key, String[] values) {
		// Android added StringSet prefs in API 11. Older releases join the values with "#" into
		// one string.
		if (Build.VERSION.SDK_INT >= 11) {
			writeStringSet(key, values, false);
		} else {
			putStringArrayLegacy(key, values,false);
		}
	}

	/**
	 * 合并SP中存在的String数组中的值
	 * @param key
	 * @param values
	 */
	public static void putStringArrayMerge(String key, String[] values, boolean isApppend) {
		// The isApppend argument is ignored, since this path always merges.
		if (Build.VERSION.SDK_INT >= 11) {
			writeStringSet(key, values, true);
		} else {
			putStringArrayLegacy(key, values,true);
		}
	}

	/**
	 * Both branches build the same joined string, so the existing value is read but never merged.
	 * For example, {"a","b"} is stored as "a#b". An empty array writes nothing.
	 */
	private static void putStringArrayLegacy(String key, String[] values, boolean isApppend) {

		String existValue = "";
		SharedPreferences preference = AgentConfig.getInstance().configPrefs;
		if(preference != null) {
			existValue = preference.getString(key, "");
		} else {
			existValue = "";
		}

		String[] split = new String[1];
		if(existValue.contains("#")) {
			split = existValue.split("#");
		} else {
			split[0] = existValue;
		}

		String values_string = "";
		for(String value : values) {
			if(isApppend) {
				if(!"".equals(values_string)) {
					value = values_string + "#" + value;
				}
			} else {
				if(!"".equals(values_string)) {
					value = values_string + "#" + value;
				}
			}
			values_string = value;
		}

		if(!"".equals(values_string)) {
			SharedPreferences.Editor editor = AgentConfig.getInstance().configEditor;
			if (editor != null) {
				editor.putString(key, values_string);

				editor.commit();
			}
		}
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = AgentConfig.getInstance().configEditor;
		if (editor != null) {
			editor.putBoolean(key, value);

			editor.commit();
		}
	}

	/**
	 * Returns false, not defaultValue, while the prefs are not loaded yet.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences preference = AgentConfig.getInstance().configPrefs;
		boolean result = false;
		if(preference != null) {
			result =  preference.getBoolean(key, defaultValue);
		}
		return result;
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = AgentConfig.getInstance().configEditor;
		if (editor != null) {
			editor.putLong(key, value);

			editor.commit();
		}
	}

	public static long getLong(String key) {
		SharedPreferences preference = AgentConfig.getInstance().configPrefs;
		long result = 0;
		if(preference != null) {
			result =  preference.getLong(key, 0);
		}
		return result;
	}


	private ConfigStore() {

	}

	ConfigStore(byte marker) {
		this();
	}

	/**
	 * Calling this a second time after stopThread builds a new thread. Otherwise start() on an
	 * already started thread throws, and startThread swallows that error, so the existing thread
	 * is reused.
	 */
	void attachAgent(AgentImpl agent) {
		this.agent = agent;
		if (handler == null) {
			startThread();
			handler = new ConfigHandler(this, thread.getLooper());
		} else {
			if (thread == null) {
				thread = new NamedLooperThread("WiseAPMSDK-AgentImplHandler");
			}
			startThread();
			handler = new ConfigHandler(this, thread.getLooper());
		}
	}

	private void startThread() {
		try {
			thread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	void stopThread() {
		if (this.thread != null) {
			this.thread.quit();
			this.thread = null;
		}

	}

	/** Marks the config as requested (or not): with it, the config message schedules the uploads. */
	void updateRunState(boolean requested) {
		this.shutdown = requested;
	}

	/** After the last run's saved upload went out, there is nothing pending to resend. */
	static void clearUploadPending(ConfigStore store, boolean pending) {
		store.active = pending;
	}

	LooperThread getThread() {
		return this.thread;
	}

	/**
	 * Returns null once the thread has quit or died, so callers must check before posting.
	 */
	Handler getHandler() {
		return this.thread != null && this.thread.isAlive() ? this.handler : null;
	}
}
