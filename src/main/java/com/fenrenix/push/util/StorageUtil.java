/*
 * Stores small values in the default SharedPreferences and in external-storage files: the share
 * file in Downloads and files under a hidden .mpush folder. initPreferences must be called before
 * putPreference or getPreference; until then, puts are dropped and gets return the default. When
 * the share file is absent, readShareFile builds the share line itself and queues ShareFileWriter
 * through PushExecutor.
 */
package com.fenrenix.push.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenrenix.push.core.PushExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class StorageUtil {
	final static String TAG = StorageUtil.class.getSimpleName();
	private static SharedPreferences preferences;

	/**
	 * Returns the first line of the Downloads file named packageName when that file exists. If it
	 * does not exist, or reading fails, the method returns this context's
	 * package-name-and-MPUSH_GATEWAY line.
	 */
	public static String readShareFile(Context context, String packageName) {
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File logFile = new File(downloadDir, packageName);
		String publicKeyLocal = null;
		try {
			if (logFile.exists()) {
				FileInputStream is = new FileInputStream(logFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				publicKeyLocal = br.readLine();
				is.close();
				br.close();
				return publicKeyLocal;
			}
		} catch (Exception e) {
			LogUtils.warn(TAG, e.getMessage());
		} finally {
			// The finally block also runs after the early return, but it schedules a write only
			// when the file is absent.
			if (!logFile.exists()) {
				writeShareFileAsync(context);
			}
		}
		publicKeyLocal = context.getPackageName() + "&&45&&" + PushHelper2.getMetaData(context, "MPUSH_GATEWAY");
		return publicKeyLocal;
	}
	
	
	/**
	 * Reads the whole file under .mpush as platform-charset text, using available() as its length.
	 * Any Throwable is logged and null is returned.
	 */
	public static String readSdCardFile(String fileName) {
		String content = null;
		try {
			String path = "/.mpush/";
			String dirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + path;
			FileInputStream fin = new FileInputStream(dirPath + fileName); // 直接使用绝对路径
			int length = fin.available(); // 获得文件长度
			byte[] buff = new byte[length]; // 创建byte数组放文件内容
			fin.read(buff); // 读取文件内容
			fin.close(); // 关闭文件流
			content = new String(buff);
		} catch (Throwable e) {
			LogUtils.logError(TAG, "get SD card file err", e);
		}
		LogUtils.debug(TAG, "get from SD card is:" + content);
		return content;
	}

	/**
	 * Only the first Context takes effect, and later calls keep the existing instance.
	 */
	public static void initPreferences(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	@SuppressLint("CommitPrefEdits")
	public static <T> void putPreference(String key, T value) {
		if (preferences == null) {
			LogUtils.error(TAG, "putPreferences NULL err");
		} else {
			SharedPreferences.Editor editor = StorageUtil.preferences.edit();
			if (value instanceof String) {
				editor.putString(key, value.toString());
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			}
			editor.commit();
		}
	}

	/**
	 * Creates the .mpush folder if needed and overwrites fileName with the platform-charset bytes
	 * of write_str. Unlike the reader, this method rethrows failures as RuntimeException.
	 */
	public static void writeSdCardFile(String fileName, String write_str) {
		try {
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.mpush/";

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fout = new FileOutputStream(file.getPath() + "/"
					+ fileName);
			byte[] bytes = write_str.getBytes();
			fout.write(bytes);
			fout.close();

		} catch (Throwable e) {
			throw new RuntimeException("err in write sd file", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getPreference(String key, T defValue) {
		T value = null;
		if (preferences == null) {
			LogUtils.error(TAG, "getPreferences NULL err");
			value = defValue;
		} else {
			if (defValue instanceof String) {
				value = (T) preferences.getString(key, defValue.toString());
			} else if (defValue instanceof Boolean) {
				value = (T) (Boolean) preferences.getBoolean(key, (Boolean) defValue);
			} else if (defValue instanceof Integer) {
				value = (T) (Integer) preferences.getInt(key, (Integer) defValue);
			} else if (defValue instanceof Float) {
				value = (T) (Float) preferences.getFloat(key, (Float) defValue);
			} else if (defValue instanceof Long) {
				value = (T) (Long) preferences.getLong(key, (Long) defValue);
			}
		}
		return value;
	}

	public static void writeShareFileAsync(final Context context) {
		PushExecutor.execute(new ShareFileWriter(context));
	}
}
