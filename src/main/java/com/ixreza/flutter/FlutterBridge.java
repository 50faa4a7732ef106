/*
 * Receives named calls from Flutter with JSON string arguments and turns them into saved crash
 * records or queued network records. Exception data is saved straight away through EventStore. A
 * NetStart record waits in a url-keyed map until a NetEnd for the same url arrives; the merged
 * record then goes to the data queue. NetErr records, and NetTotal records with a non-success
 * code, go to the error queue. Callers empty these queues through the drain methods.
 */
package com.ixreza.flutter;

import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;
import com.ixreza.json.JSONException;
import com.ixreza.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Dispatch methods received from Flutter
 */
public final class FlutterBridge {
	
	/** Set whenever Flutter calls into the bridge. */
	private static boolean enabled = true;
	
	/** The net data queue. */
	private static Queue<FlutterNetData> netDataQueue = new ConcurrentLinkedQueue<>();

	/** The net error  queue. */
	private static Queue<FlutterNetData> netErrorQueue = new ConcurrentLinkedQueue<>();

	/** NetStart records waiting for their NetEnd, keyed by url. */
	private static Map<String, FlutterNetData> pendingNetStarts = new ConcurrentHashMap<>();

	/**
	 * Does nothing when Flutter reporting is off or either argument is blank; JSON parse errors
	 * and missing keys are printed and swallowed, so a bad payload only loses that one call.
	 */
	public static void dispatch(String methodName, String args) {		
		if (!AgentConfig.getInstance().isReportFlutter()) {
			return;
		}
		enabled = true;
		if (AgentUtils.isBlank(methodName) || AgentUtils.isBlank(args)) {
			return;
		}
		
		// add user exception data
		if (methodName.equals("ixrezaSetExceptionData")) {
			try {
				JSONObject jsonObject = new JSONObject(args);
				String exceptionName = jsonObject.getString("name");
				String cause = jsonObject.getString("cause");
				String errordump = jsonObject.getString("errordump");
				if (!AgentUtils.isBlank(errordump)) {
					// Each '#' in the dump becomes a line break, and a blank dump is saved as
					// null.
					errordump = errordump.replaceAll("#", "\n");
				}
				else {
					errordump = null;
				}
				EventStore.saveCrash(exceptionName, cause, errordump);
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (methodName.equals("ixrezaSetNetData")) {
			try {
				JSONObject jsonObject = new JSONObject(args);
				String type = jsonObject.getString("type");
				String url = jsonObject.getString("url");
				if (AgentUtils.isBlank(type) || AgentUtils.isBlank(url)) {
					return;
				}
				FlutterNetData flutterNetData = new FlutterNetData();
				flutterNetData.type = type;
				flutterNetData.url = url;
				if (netDataQueue == null) {
					netDataQueue = new ConcurrentLinkedQueue<>();
				}
				if (pendingNetStarts == null) {
					pendingNetStarts = new ConcurrentHashMap<>();
				}

				// A NetStart only records the current time; another NetStart for a url that is
				// already pending is ignored, so the earliest start is kept.
				if (type.equals("NetStart")) {
					flutterNetData.startTimeUs = AgentUtils.currentTimeMicros();
					if (!pendingNetStarts.containsKey(url)) {
						pendingNetStarts.put(url, flutterNetData);
					}
				} else if (type.equals("NetEnd")) {
					int code = jsonObject.getInt("code");
					String contentLength = jsonObject.getString("contentLength");
					flutterNetData.code = code;
					flutterNetData.contentLength = contentLength;
					flutterNetData.endTimeUs = AgentUtils.currentTimeMicros();
					// A matched NetEnd takes the pending start time, is queued, and clears the
					// pending entry; an unmatched NetEnd is still queued, with both times set to
					// zero.
					if (pendingNetStarts.containsKey(url)) {
						FlutterNetData flutterStartData = pendingNetStarts.get(url);
						if(flutterStartData != null) {
							flutterNetData.startTimeUs = flutterStartData.startTimeUs;
							netDataQueue.add(flutterNetData);
						}
						pendingNetStarts.remove(url);
					} else {
						flutterNetData.startTimeUs = 0;
						flutterNetData.endTimeUs = 0;
						netDataQueue.add(flutterNetData);
					}
					// Bounds the pending map: once 100 or more starts are waiting, for example
					// NetStarts that never got a NetEnd, all of them are dropped. This check runs
					// only on NetEnd.
					if(pendingNetStarts.size() >= 100) {
						pendingNetStarts.clear();
					}
				} else if (type.equals("NetErr")) {
					int errCode = jsonObject.getInt("errCode");
					flutterNetData.errCode = errCode;
					if (netErrorQueue == null) {
						netErrorQueue = new ConcurrentLinkedQueue<>();
					}
					netErrorQueue.add(flutterNetData);
					// An error also drops the url's pending start, so a later NetEnd for that url
					// is treated as unmatched.
					if (pendingNetStarts.containsKey(url)) {
						pendingNetStarts.remove(url);
					}
				} else if (type.equals("NetTotal")) {
					int errCode = jsonObject.getInt("errCode");
					// -11111 marks success: every timing comes from the payload instead of the
					// clock, and contentLength is read as an int and stored as text. Any other
					// errCode queues the record as an error.
					if(errCode == -11111) {
						flutterNetData.code = jsonObject.getInt("code");
						flutterNetData.contentLength = "" + jsonObject.getInt("contentLength");
						flutterNetData.startTimeUs = jsonObject.getLong("requestStartTime");
						flutterNetData.requestEndTimeUs = jsonObject.getLong("requestEndTime");
						flutterNetData.responseStartTimeUs = jsonObject.getLong("responseStartTime");
						flutterNetData.endTimeUs = jsonObject.getLong("responseEndTime");
						netDataQueue.add(flutterNetData);
					} else {
						flutterNetData.errCode = errCode;
						if (netErrorQueue == null) {
							netErrorQueue = new ConcurrentLinkedQueue<>();
						}
						netErrorQueue.add(flutterNetData);
					}

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Query for Flutter active state
	 * @param methodName the queried method name
	 * @return 1 if Flutter reporting is active, else 0
	 */
	public static int queryActiveState(String methodName) {
		enabled = true;
		int returnState = 0;
		// Returns 1 only for this exact name while reporting is on; any other name gives 0.
		if (methodName.equals("ixrezaFlutterIsActive")) {
			boolean enable = AgentConfig.getInstance().isReportFlutter();
			if (enable) {
				returnState = 1;
			}
		}
		return returnState;
	}
	
	/**
	 * Drain network data in the queue
	 * @return list of network data objects
	 */
	public static List<FlutterNetData> drainNetData() {
		// Locks on the queue object so two drains cannot run at once; dispatch adds without taking
		// this lock.
		synchronized (netDataQueue) {
			boolean isEmpty = netDataQueue.isEmpty();
			return AgentUtils.drainQueue(netDataQueue, false);
		}	
	}
	
	/**
	 * Drain network errors in the queue
	 * @return list of network data objects
	 */
	public static List<FlutterNetData> drainNetErrors() {
		synchronized (netErrorQueue) {
			return AgentUtils.drainQueue(netErrorQueue, false);
		}
	}

	/**
	 * clear network errors in the queue.
	 */
	public static void clearNetErrors() {
		synchronized (netDataQueue) {
			netErrorQueue.clear();
		}
	}
	
	/**
	 * Test for enabled flag.
	 *
	 * @return the enabled value.
	 */
	public static boolean isEnabled() {
		// Within this class enabled is only ever set to true, so the config check decides the
		// result.
		return AgentConfig.getInstance().isReportFlutter() && enabled;
	}
}
