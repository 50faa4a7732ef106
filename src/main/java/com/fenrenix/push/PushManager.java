/*
 * Static entry point for the push SDK: it keeps the application context, starts the service in the
 * main process, and forwards settings to PushFacade, PushManager2 and PushHelper2. Calls that need
 * push support go through innerRun, which runs them at once when PushInitHelper reports support
 * and otherwise queues them in taskQ. startPushService starts a daemon PendingTaskRunner that
 * waits for support and then drains that queue under the lock shared with innerRun. Many
 * forwarders read ctx, so initPush or startPushService should run first.
 */
package com.fenrenix.push;

import android.content.Context;

import com.fenrenix.push.api.PushFacade;
import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.core.PushInitHelper;
import com.fenrenix.push.entity.LocalPushAction;
import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.service.PushBaseNotificationBuilder;
import com.fenrenix.push.service.PushNotificationListener;
import com.fenrenix.push.service.PushReceiverListener;
import com.fenrenix.push.service.PushValidator;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class PushManager {
	/**
	 * Package-visible because PendingTaskRunner also logs under it.
	 */
	static String TAG = "PAPush." + PushManager.class.getSimpleName();

	/**
	 * Application context, set by initPush or by startPushService in the main process, and null
	 * before either runs. Tasks read it when they run, so a queued task sees the value current
	 * when the queue is drained.
	 */
	static Context ctx;

	/**
	 * Guards taskQ: innerRun adds to it and PendingTaskRunner polls from it while holding this
	 * lock.
	 */
	private static final String lockObj = "lockObj";

	/**
	 * 1 * 60 * 1000 = 60000 ms, one minute.
	 */
	private static final int INTERVAL_MILLI_SECOND = 1 * 60 * 1000;

	/**
	 * FIFO of tasks deferred by innerRun until push is supported. Each access in innerRun and
	 * PendingTaskRunner holds lockObj, since LinkedList has no synchronization of its own.
	 */
	static final Queue<Runnable> taskQ = new LinkedList<Runnable>();

	private static final int MAX_RETRY = 10;

	/**
	 * 获取SDK版本号
	 */
	public static String getSDKVersion() {
		return "2.0.0";
	}

	/**
	 * 设置URL未找到监听，当前为空实现
	 */
	public static void setUrlNotFoundListener(UrlNotFoundListener listener) {
	}

	/**
	 * 初始化SDK
	 */
	public static void initPush(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("[mpush] initPush error, context is required");
		}

		// Stores the application context instead of the caller's, so an Activity passed in is not
		// held statically.
		ctx = context.getApplicationContext();
		// Unlike startPushService, this checks neither the process nor the config, and it starts
		// no queue worker.
		PushFacade.startInBackground(ctx);
	}

	/**
	 * 启动推送服务
	 */
	@Deprecated
	public static void startPushService(Context context) {
		// Passes a null listener, which startPushService then skips registering.
		startPushService(context, null);
	}

	public static void startPushService(Context context, PushReceiverListener listener) {
		// Defaults register to true, so the listener bridges are registered as well.
		startPushService(context, listener, true);
	}

	/**
	 * 启动推送服务
	 */
	public static void startPushService(Context context, PushReceiverListener listener, boolean register) {
		LogUtils.debug(TAG, "PushManager startPushService...");
		// The null check comes before the process check, so a null context throws in any process.
		if (context == null) {
			throw new IllegalArgumentException("[mpush] start service error, context is required");
		}

		// Outside the main process the call does nothing, and ctx stays unset there.
		if (PushHelper2.isInMainProcess(context)) {
			ctx = context.getApplicationContext();
			String err = PushHelper2.checkConfig(ctx);
			// A config error is shown as a toast and skips the listener, the init and the worker,
			// but the register block below still runs.
			if (err != null) {
				PushHelper2.showToastNotice(ctx, "PUSH SDK配置出错", err);
			} else {
				if (listener != null) {
					// Passing clear=true makes setReceiverListener use a limit of -1.
					setReceiverListener(listener, true);
				}
				PushFacade.initPush(ctx);

				// Each successful call starts a new daemon worker, so repeated calls leave several
				// workers polling the same queue under one lock.
				startWorker();
			}

			// Register is followed at once by unregister. Their order is kept as written. The
			// bridges store their tokens, so storage is opened here, not only in the background.
			if (register) {
				PushStorage.init(ctx);
				PushHelper2.registerListener(ctx);
				PushHelper2.unregisterListener(ctx);
			}
		}
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param listener
	 *            消息接受监听器
	 * @param intervalTime
	 *            启动服务间隔时间，毫秒计时
	 * */
	public static void startPushServiceDelay(Context context, PushReceiverListener listener, long intervalTime) {
		// A positive delay, in milliseconds, is handed to PushExecutor as a StartServiceDelayTask.
		// Zero or a negative value starts the service now on the calling thread. For example, 5000
		// starts it about five seconds later, with register defaulting to true.
		if (intervalTime > 0) {
			PushExecutor.executeDelayed(new StartServiceDelayTask(context, listener), intervalTime);
		} else {
			startPushService(context, listener);
		}
	}

	private static void startWorker() {
		// Marked daemon so a worker still waiting for support does not hold the JVM open.
		Thread t = new Thread(new PendingTaskRunner());
		t.setDaemon(true);
		t.start();
	}

	public static void setXMPushSetting(String key, String swt) {
		PushHelper2.putPreference(key, swt);
	}

	/**
	 * 设置调试模式
	 */
	public static void setDebugMode(boolean enable) {
		// Reads ctx, so call it after initPush or startPushService.
		PushFacade.setDebugMode(ctx, enable);
	}

	public static void setReceiverListener(PushReceiverListener listener, boolean clear) {
		try {
			// Does nothing until ctx is set, and does nothing when running outside the main
			// process.
			if (ctx != null && PushHelper2.isInMainProcess(ctx)) {
				// clear becomes a limit: true gives -1, false gives 0.
				PushFacade.setReceiverListenerWithLimit(listener, clear ? -1 : 0);
				LogUtils.debug(TAG, "setReceiverListener success");
			}
		} catch (Throwable e) {
			// Catches any Throwable, so a failure here never reaches the caller.
			e.printStackTrace();
		}
	}

	public static void removeReceiverListener(PushReceiverListener listener) {
		try {
			// No ctx or process check here, and only Exception is caught, not Error.
			PushFacade.setReceiverListener(listener);
			LogUtils.debug(TAG, "removeReceiverListener success");
		} catch (Exception e) {
			LogUtils.error(TAG, "removeReceiverListener Error: " + e.getMessage());
		}
	}

	public static void clearReceiverListener() {
		try {
			// Clearing is done through PushFacade.startPush.
			PushFacade.startPush();
			LogUtils.debug(TAG, "clearReceiverListener success");
		} catch (Exception e) {
			LogUtils.error(TAG, "clearReceiverListener Error: " + e.getMessage());
		}
	}

	/**
	 * 外部通知到前端注册监听
	 */
	public static void setNotificationListener(PushNotificationListener listener, boolean clear) {
		try {
			// Uses the same ctx and main-process gate and the same clear-to-limit mapping (-1 or
			// 0) as setReceiverListener.
			if (ctx != null && PushHelper2.isInMainProcess(ctx)) {
				PushFacade.setNotificationListenerWithLimit(listener, clear ? -1 : 0);
				LogUtils.debug(TAG, "setNotificationListener success");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除通知监听者
	 */
	public static void removeNotificationListener(PushNotificationListener listener) {
		try {
			PushFacade.setNotificationListener(listener);
			LogUtils.debug(TAG, "removeNotificationListener success");
		} catch (Exception e) {
			LogUtils.error(TAG, "removeNotificationListener Error: " + e.getMessage());
		}
	}

	/**
	 * 外部清空所有注册的监听
	 */
	public static void clearNotificationListener() {
		try {
			// Clearing is done through PushFacade.stopPush.
			PushFacade.stopPush();
			LogUtils.debug(TAG, "clearNotificationListener success");
		} catch (Exception e) {
			LogUtils.error(TAG, "clearNotificationListener Error: " + e.getMessage());
		}
	}

	/**
	 * 获取推送ID
	 */
	public static String getPushId(Context context) {
		try {
			// Uses the given context, not ctx, and returns null instead of throwing if the lookup
			// fails.
			return PushHelper2.getDeviceId(context);
		} catch (Throwable t) {
			LogUtils.error(TAG, "get push id err " + t.toString());
		}
		return null;
	}

	/**
	 * 获取A3ID
	 */
	public static String getA3id(Context context) {
		try {
			// Like getPushId, returns null on any Throwable.
			return PushHelper2.getStoredValue(context);
		} catch (Throwable t) {
			LogUtils.error(TAG, "get getA3id err " + t.toString());
		}
		return null;
	}

	public static boolean checkValid(Context context, String key) {
		return PushValidator.checkValid(context, key);
	}

	/**
	 * 设置badgeCount 主流launcher桌面角标
	 */
	public static boolean setBadgeCount(Context context, int badgeCount) {
		return PushHelper2.setBadgeCount2(context, badgeCount);
	}

	/**
	 * 设置别名
	 */
	@Deprecated
	public static void setAlias(String alias) {
		PushManager.innerRun(new SetAliasTask(alias));
	}

	/**
	 * 设置别名
	 */
	public static void setAlias(String alias, CustomerPushSetCallback cb) {
		PushManager.innerRun(new SetAliasWithCallbackTask(alias, cb));
	}

	/**
	 * 设置标签，支持多个标签
	 */
	@Deprecated
	public static void setTag(String... tags) {
		PushManager.innerRun(new SetTagTask(tags));
	}

	/**
	 * 服务器端更改用户是否接收推送。
	 */
	public static void setIgnorePush(boolean ignore, CustomerPushSetCallback cb) {
		// Goes through innerRun, so while push is unsupported the request and its callback wait in
		// taskQ.
		PushManager.innerRun(new SetIgnorePushWithCallbackTask(ignore, cb));
	}

	/**
	 * 本地客户端设置是否接收推送。
	 */
	public static void setIgnoreAllPush(boolean ignore) {
		// Local flag, applied at once without going through innerRun.
		PushHelper2.setIgnoreAllPush(ignore);
	}

	/**
	 * 获取本地客户端是否接收推送。
	 */
	public static boolean getIgnoreAllPush() {
		return PushHelper2.isIgnoreAllPush();
	}

	/**
	 * 设置去拒绝接收推送。
	 */
	@Deprecated
	public static void setIgnorePush(boolean ignore) {
		// Queued like the other tasks; SetIgnorePushTask passes the flag to
		// PushFacade.setLogEnabled.
		PushManager.innerRun(new SetIgnorePushTask(ignore));
	}

	/**
	 * 给服务器登记帐户相关集群标签
	 * 
	 * @deprecated
	 * @see PushManager#setTag(CustomerPushSetCallback callback, String... tags)
	 */
	@Deprecated
	public static void ensureTag(String... campus) {
		// Makes the same PushFacade call as the deprecated setTag(String...).
		PushManager.innerRun(new EnsureTagTask(campus));
	}

	/**
	 * 给服务器登记帐户，根据回调判断是否登记成功。
	 * 
	 * @param cb
	 *            ，判断是否设置成功。
	 * @param campus
	 *            ，相关集群标签，一个或多个集群标签，用于批量推送。
	 */
	public static void setTag(CustomerPushSetCallback cb, String... campus) {
		PushManager.innerRun(new SetTagWithCallbackTask(cb, campus));
	}

	/**
	 * 给服务器移除帐户相关集群标签
	 * 
	 * @deprecated
	 * @see PushManager#removeTag(CustomerPushSetCallback callback, String...
	 *      tags)
	 */
	@Deprecated
	public static void removeTag(String... campus) {
		// Runs PushManager2.setTagsWithOnce with false, as tag(false, ...) does.
		PushManager.innerRun(new RemoveTagTask(campus));
	}

	@Deprecated
	public static void tag(boolean enable, String... tags) {
		// Passes enable straight to PushManager2.setTagsWithOnce, the call RemoveTagTask makes
		// with false.
		PushManager.innerRun(new TagTask(enable, tags));
	}

	/**
	 * 服务端会根据回调判断标签是否移除成功。
	 * 
	 * @param cb
	 *            ，判断是否移除成功。
	 * @param campus
	 *            ，相关集群标签，一个或多个集群标签，用于批量推送。
	 */
	public static void removeTag(CustomerPushSetCallback cb, String... campus) {
		PushManager.innerRun(new RemoveTagWithCallbackTask(cb, campus));
	}

	/**
	 * 服务器设置不接收set中指定类别的通知。
	 * 
	 * @param cb
	 *            根据回调判断是否添加成功。
	 * @param set
	 *            服务器添加不接收信息列表。
	 */
	public static void addNoPushMsgStyle(CustomerPushSetCallback cb, String... set) {
		// Runs PushFacade.removeCustomerTags through innerRun.
		PushManager.innerRun(new AddNoPushMsgStyleTask(cb, set));
	}

	/**
	 * 客户端设置接受推送消息的类别
	 */

	public static void removeNoPushMsgStyle(CustomerPushSetCallback cb, String... set) {
		// Bypasses innerRun: it runs at once with the current ctx, even before push is supported,
		// and is never queued.
		PushFacade.setCustomerTagsForce(ctx, cb, set);
	}

	/**
	 * 绑定UID
	 */
	public static void uploadUid(String uid, String pwd, CustomerPushSetCallback cb) {
		// Also bypasses innerRun, so it runs immediately even when push is unsupported.
		PushFacade.bindUid(ctx, uid, pwd, cb);
	}

	/**
	 * 设置通知消息的点击处理类
	 */
	public static void setCustomViews(Map<String, Class> views) {
		PushManager.innerRun(new SetCustomViewsTask(views));
	}

	/**
	 * Runs the task on the caller's thread when PushInitHelper reports support and logs any
	 * Throwable. Otherwise it appends the task to taskQ under lockObj. Queued tasks run only after
	 * startPushService has started a PendingTaskRunner.
	 */
	private static void innerRun(final Runnable run) {
		if (PushInitHelper.isSupported()) {
			try {
				run.run();
			} catch (Throwable th) {
				LogUtils.error(TAG, th.toString());
			}
		} else {
			synchronized (lockObj) {
				taskQ.add(run);
			}
		}
	}

	public static void setNotificationBuilder(PushBaseNotificationBuilder builder) {
		try {
			PushFacade.setNotificationBuilder(ctx, builder);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static void setNoDisturbTime(int startHour, int startMin, int endHour, int endMin) {
		// Hours and minutes are forwarded to PushFacade unchecked.
		PushFacade.setNoDisturbTime(ctx, startHour, startMin, endHour, endMin);
	}

	public static void setNoDisturbStatus(boolean enableInNoDisturb) {
		PushHelper2.notifyNoDisturbChanged(ctx, enableInNoDisturb);
	}

	public static HashMap<String, Integer> getNoDisturbTime() {
		return PushHelper2.getNoDisturbTimeMap();
	}

	public static boolean getNoDisturbStatus() {
		return PushHelper2.isNoDisturbStatus();
	}

	public static boolean isADRTypeMsg(Map<String, String> data) {
		return PushHelper2.isAdrTypeZero(data);
	}

	public static boolean isADRTypeMsg(JSONObject data) {
		return PushHelper2.isAdrTypeZeroJson(data);
	}

	private static String sendLocalPushMsg(String packageName, String key, LocalPushAction action,
			Map<String, String> geiTuiMap, long postPoneMills) {
		try {
			// Any Throwable yields null, so a failure looks the same as a null result from
			// executeAction.
			return PushFacade.executeAction(ctx, packageName, key, action, geiTuiMap, postPoneMills);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static void cancelAllLocalPush() {
		try {
			// Cancelling all is done through PushFacade.clearUserId.
			PushFacade.clearUserId(ctx);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void cancelLocalPushForKey(String key) {
		try {
			// Cancelling one key is done by passing that key to PushFacade.setUserId.
			PushFacade.setUserId(ctx, key);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void authSms(final String phone, final int authFlag, final AuthSmsCallBack smsCallBack) {
		// Goes through innerRun like the public setters.
		PushManager.innerRun(new AuthSmsTask(phone, authFlag, smsCallBack));
	}
}
