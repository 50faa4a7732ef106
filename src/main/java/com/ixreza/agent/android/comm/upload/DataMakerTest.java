/*
 * Decides whether load-test data should be sent. It combines a flag read once from the
 * make_data_open property of an assets file with a repeat counter that callers raise, lower and
 * reset.
 */
package com.ixreza.agent.android.comm.upload;

import android.content.Context;

import com.ixreza.agent.android.util.RequestSender;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 压测。
 */
public class DataMakerTest {

	// 压测发包次数控制
	private int repeatCount = 0;
	// 从配置文件读取的是否发包的标志
	private boolean makeDataOpen = false;
	
	/**
	 * Package-private so DataMakerHolder can reach the private constructor; the byte argument only
	 * tells the two apart.
	 */
	DataMakerTest(byte ignored) {
		this();
	}
	
	public static DataMakerTest getInstance() {
		return DataMakerHolder.instance;
	}
	
	/**
	 * Any failure, such as a missing file or a missing context, leaves makeDataOpen false. A
	 * missing property also parses to false.
	 */
	private DataMakerTest() {
		InputStream is = null;
		try {
			Context context = RequestSender.getAppContext();
			is = context.getAssets().open("ixreza_make_data.properties");
			Properties property = new Properties();
			property.load(is);
			makeDataOpen = Boolean.parseBoolean(property.getProperty("make_data_open"));
		} catch (IOException ignor) {

		} catch (Exception igno) {

		}
	}
	

	public void setRepeatCount(int repeatCount) {
		if (repeatCount >= 0) {
			this.repeatCount = repeatCount;
		}
	}

	public int getRepeatCount() {
		return this.repeatCount;
	}
	
	public void resetRepeatCount() {
		this.repeatCount = 0;
	}

	/**
	 * A count of 0 or less restarts at 1, and the method always returns true.
	 */
	public boolean increaseSelf() {
		if (repeatCount <= 0) {
			repeatCount = 1;
		} else {
			repeatCount++;
		}
		
		return true;
	}

	/**
	 * Example: 2 becomes 1 and returns true; 0 stays at 0 and returns false.
	 */
	public boolean reduceSelf() {
		--repeatCount;
		if (repeatCount < 0) {
			repeatCount = 0;
			return false;
		}
		return true;
	}


	/**
	 * 压测是否需要进行发包
	 */
	public boolean needMakeData() {
		return makeDataOpen && repeatCount!=0;
	}

}
