package com.ixreza.agent.android.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * logcat收集任务
 */
final class LogcatCollector implements ResultTask {
	/**
	 * Runs "logcat -d -v time" and returns its whole output, one line per entry, each ending in
	 * "\n"; an empty string results if the command cannot be started.
	 */
	@Override
	public final Object compute() {
		StringBuffer strBuff = new StringBuffer();
		BufferedReader mReader = null;
		Process inputProcess = null;
		// The clear process is started only after the dump has been read to its end, so "-c"
		// cannot remove entries the dump has not read yet.
		Process clearProcess = null;
		try {
			List<String> inCmds = new ArrayList<String>();
			inCmds.add("logcat");
			inCmds.add("-d");
			inCmds.add("-v");
			inCmds.add("time");
			List<String> clearCmds = new ArrayList<String>();
			clearCmds.add("logcat");
			clearCmds.add("-c");
			// 执行logcat命令生成一个子进程
			inputProcess = Runtime.getRuntime().exec(inCmds.toArray(new String[inCmds.size()]));
			// 读取子进程输出的日志
			mReader = new BufferedReader(new InputStreamReader(inputProcess.getInputStream()));
			String line = null;
			while ((line = mReader.readLine()) != null) {
				strBuff.append(line + "\n");
			}
			// 清空logcat缓冲区
			clearProcess = Runtime.getRuntime().exec(clearCmds.toArray(new String[clearCmds.size()]));
		} catch (Exception e) {
		} finally {
			try {
				if (mReader != null) {
					mReader.close();
				}
				if (inputProcess != null) {
					// exitValue() throws if the process is still running, which sends control to
					// destroy() below, so the logcat child is never left behind.
					inputProcess.exitValue();
				}
			} catch (Exception e) {
				inputProcess.destroy();
			}
			// The clear process gets the same treatment: killed only when it has not yet exited.
			if (clearProcess != null) {
				try {
					clearProcess.exitValue();
				} catch (Exception e) {
					clearProcess.destroy();
				}
			}
		}
		return strBuff.toString();
	}

}
