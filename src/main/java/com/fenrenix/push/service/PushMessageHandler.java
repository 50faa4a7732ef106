/*
 * Static entry points for push intents. They handle service commands, pass-through messages for
 * receiver listeners, payloads to show as notifications, and notification clicks that open an
 * activity, the launcher or a web view. A payload is accepted only when its "app" equals this
 * app's id and its "dna" verifies over title, content and app id. A click that carries a non-empty
 * "from" skips both checks. Listener lists are walked in order, and the first listener that
 * returns true stops the walk. Message ids and removed packages are stored in PushStorage as
 * "&"-terminated strings, and each store is followed by a PushManager2 call.
 */
package com.fenrenix.push.service;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.richmedia.MPushWebView;
import com.fenrenix.push.util.CommonUtils;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.NotificationUtils;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageHandler {
	
	private static String tag = "PAPush." + PushMessageHandler.class.getSimpleName();
	
	/**
	 * Both lists keep insertion order, which is the order used at dispatch.
	 */
	private static List<PushReceiverListener> receiverListeners = new ArrayList<PushReceiverListener>();
	private static List<PushNotificationListener> notificationListeners = new ArrayList<PushNotificationListener>();
	
	public static void clearReceiverListeners() {
		
		if (receiverListeners != null) {
			
			receiverListeners.clear();
		}
	}
	
	protected static void sendPing(Context context) {
		
		PushServiceStarter.sendCommand(context, "service-ping");
	}
	
	/**
	 * Ignores any "service-cmd" that isServiceCommand rejects. "service-relive" restarts the
	 * service through a "service-start" command; "service-ping" only logs.
	 */
	protected static void handleServiceCommand(Context context, Intent intent) {
		
		String serviceCmd = intent.getStringExtra("service-cmd");
		
		if (isServiceCommand(serviceCmd)) {
			
			if ("service-relive".equals(serviceCmd)) {
				
				LogUtils.debug(context.getPackageName(), "relive at " + new Date());
				
				PushServiceStarter.sendCommand(context, "service-start");
			} else if ("service-ping".equals(serviceCmd)) {
				
				LogUtils.debug(context.getPackageName(), "ping at " + new Date());
			} else if ("service-wake-up".equals(serviceCmd)) {
				
				try {
					
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					
					// ACQUIRE_CAUSES_WAKEUP turns the screen on. The 30 s timeout releases the
					// lock without an explicit release; a failure such as a SecurityException is
					// logged.
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Gank");
					wakeLock.acquire(30000L);
				} catch (Exception e) {
					
					LogUtils.error(tag, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Handles a notification click. It checks the sender, records the opened id, verifies the
	 * signature and cancels the shown notifications. It then acts on action.tp: 1 opens an in-app
	 * activity, 2 opens the launcher activity, 3 opens an http(s) URL.
	 */
	private static void handleNotification(Context context, Intent intent, JSONObject jsonObj) {
		
		try {
			
			String from = jsonObj.optString("from");
			boolean isFromNull = TextUtils.isEmpty(from);
			
			// Messages without a sender must belong to this app
			if (isFromNull && !isAppPackage(context, jsonObj.optString("app"))) {
				
				return;
			}
			
			String id = jsonObj.optString("id");
			LogUtils.info(tag, "from->" + from + " msgId->" + id);
			
			// The opened id is recorded before the signature check below runs.
			if (!TextUtils.isEmpty(id)) {
				
				recordOpenId(context, id);
			}
			
			String title = jsonObj.optString("title");
			String content = jsonObj.optString("content");
			
			if (isFromNull) {
				
				String dna = jsonObj.optString("dna");
				
				// The signed text is title, content and app id joined with no separator: title
				// "Hi", content "there", app id "A1" give "HithereA1".
				if (!PushValidator.verify(context, new StringBuilder(title).append(content)
						.append(PushHelper2.getAppId(context)).toString(), dna)) {
					
					return;
				}
			}
			
			try {
				
				// -1 means the intent named no tray notification. The floating notification keyed
				// by message id is cancelled either way, and a failure here does not stop the
				// action.
				int notifyId = intent.getIntExtra("notifyId", -1);
				
				if (notifyId != -1) {
					
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
				}
				
				NotificationHelper.getInstance().cancelFloatNotification(context, id);
			} catch (Exception e) {
				
				LogUtils.error(tag, e.getMessage());
			}
			
			// With no "action" object the type stays 0, which matches no case, so a click only
			// cancels and records.
			int actionType = 0;
			String actionValue = "";
			
			if (!jsonObj.isNull("action")) {
				
				JSONObject action = jsonObj.getJSONObject("action");
				
				actionType = action.optInt("tp");
				actionValue = action.optString("val");
			}
			
			HashMap extention = new HashMap<String, String>();
			
			if (!jsonObj.isNull("ex")) {
				
				extention = PushHelper2.parseJsonToMap(jsonObj.getJSONObject("ex").toString());
			}
			
			// The null checks cover a null result from parseJsonToMap.
			if (extention != null) {
				
				LogUtils.debug(tag, "title->" + title + " content->" + content + " extention->" + extention.toString());
			} else {
				
				LogUtils.debug(tag, "title->" + title + " content->" + content);
			}
			
			switch (actionType) {
				
			case 1:
				
				boolean isExecuted = false;
				
				if (extention != null) {
					
					String itUri = (String) extention.get("it_uri");
					
					if (itUri != null) {
						
						LogUtils.info(tag, "it_uri->" + itUri);
						
						try {
							
							// Clearing the selector and stripping the URI grant flags means the
							// launch resolves only through the parsed intent and grants no URI
							// access. The intent runs only when it has no component or targets
							// this package, and it is then pinned to this package.
							Intent targetIntent = Intent.parseUri(itUri, Intent.URI_INTENT_SCHEME);
							targetIntent.setSelector(null);
							targetIntent.setFlags(targetIntent.getFlags()
									& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
							ComponentName targetComponent = targetIntent.getComponent();
							
							if (targetComponent == null
									|| context.getPackageName().equals(targetComponent.getPackageName())) {
								
								targetIntent.setPackage(context.getPackageName());
								targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								targetIntent.putExtra("title", title);
								targetIntent.putExtra("content", content);
								targetIntent.putExtra("ex", extention);
								context.startActivity(targetIntent);
								
								isExecuted = true;
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}
				}
				
				// Fallback when it_uri is absent, unparsable or aims at another package. The
				// stored "mpush_act" JSON maps the action value to an activity class name, e.g.
				// {"detail":"DetailActivity"} with val "detail". An unmapped value gives
				// Class.forName a null, and that error is caught and logged.
				if (!isExecuted) {
					
					String mpush_act = PushStorage.getString("mpush_act");
					
					if (!StringUtils.isEmpty(mpush_act)) {
						
						HashMap actMap = PushHelper2.parseJsonToMap(mpush_act);
						
						String act = (String) actMap.get(actionValue);
						
						try {
							
							Intent targetIntent = new Intent(context, Class.forName(act));
							targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Gives each launch a distinct data URI built from the current time.
							targetIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
							targetIntent.putExtra("title", title);
							targetIntent.putExtra("content", content);
							targetIntent.putExtra("ex", extention);
							context.startActivity(targetIntent);
						} catch (Exception e) {
							
							LogUtils.error(tag, e.getMessage());
						}
					}
				}
				
				break;
				
			case 2:
				
				// Skipped when from is "hw" in any case; the same holds for type 3.
				if (!isHuawei(from)) {
					
					try {
						
						// getLaunchIntentForPackage returns null when the app has no launcher
						// activity. The resulting exception is caught and logged.
						Intent applicationIntent = context.getPackageManager().getLaunchIntentForPackage(
								context.getPackageName());
						
						Intent launcher = new Intent(Intent.ACTION_MAIN);
						launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launcher.addCategory(Intent.CATEGORY_LAUNCHER);
						launcher.putExtra("title", title);
						launcher.putExtra("content", content);
						launcher.putExtra("ex", extention);
						
						ComponentName componentName = applicationIntent.getComponent();
						
						launcher.setComponent(componentName);
						
						context.startActivity(launcher);
					} catch (Exception e) {
						
						LogUtils.error(tag, e.getMessage());
					}
				}
				
				break;
				
			case 3:
				
				if (!isHuawei(from)) {
					
					try {
						
						if (!StringUtils.isEmpty(actionValue)
								&& (actionValue.startsWith("http://") || actionValue.startsWith("https://"))) {
							
							try {
								
								Intent targetIntent = new Intent(context, MPushWebView.class);
								targetIntent.putExtra("mpushwebview-intent", actionValue);
								targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								targetIntent.setPackage(context.getPackageName());
								context.startActivity(targetIntent);
							} catch (Exception e) {
								LogUtils.error(tag, "MPushWebView() error = " + e.getMessage());
								PushHelper2.openBrowser2(context, actionValue);
							}
						}
					} catch (Exception e) {
						
						LogUtils.error(tag, e.getMessage());
					}
				}
				
				break;
			}
		} catch (Exception e) {
			
			LogUtils.error(tag, e.getMessage());
		}
	}
	
	/**
	 * Appends the package plus "&" unless it already occurs. The test is a substring match, so
	 * "com.a" counts as present when "com.ab&" is stored. uploadAppInfo runs even when storing
	 * failed or was skipped.
	 */
	public static void recordUninstall(Context context, String uninstall_packageName) {
		
		try {
			String uninstall_package_upload = PushStorage.getString("uninstall_package_upload");
			
			if (StringUtils.isEmpty(uninstall_package_upload)) {
				
				uninstall_package_upload = "";
			}
			
			if (!uninstall_package_upload.contains(uninstall_packageName)) {
				
				StringBuilder builder = new StringBuilder(uninstall_package_upload);
				builder.append(uninstall_packageName).append("&");
				
				PushStorage.putString("uninstall_package_upload", builder.toString());
			}
		} catch (Exception e) {
		}
		PushManager2.uploadAppInfo(context);
	}
	
	/**
	 * Duplicates are ignored through equals. An index of -1 appends; any other index inserts
	 * there, and ArrayList throws IndexOutOfBoundsException when it exceeds the size.
	 */
	public static void addNotificationListener(PushNotificationListener listener, int index) {
		
		if (!notificationListeners.contains(listener)) {
			
			if (index != -1) {
				
				notificationListeners.add(index, listener);
			} else {
				
				notificationListeners.add(listener);
			}
		}
	}
	
	public static void removeNotificationListener(PushNotificationListener listener) {
		
		if (listener != null && !StringUtils.isEmpty(notificationListeners)) {
			
			notificationListeners.remove(listener);
		}
	}
	
	public static void addReceiverListener(PushReceiverListener listener, int index) {
		
		if (!receiverListeners.contains(listener)) {
			
			if (index != -1) {
				
				receiverListeners.add(index, listener);
			} else {
				
				receiverListeners.add(listener);
			}
		}
	}
	
	public static void removeReceiverListener(PushReceiverListener listener) {
		
		if (listener != null && !StringUtils.isEmpty(receiverListeners)) {
			
			receiverListeners.remove(listener);
		}
	}
	
	/**
	 * Recognises exactly "service-relive", "service-ping" and "service-wake-up".
	 */
	private static boolean isServiceCommand(String cmd) {
		
		if (StringUtils.isEmpty(cmd)) {
			
			return false;
		}
		
		if ("service-relive".equals(cmd) || "service-ping".equals(cmd)
				|| "service-wake-up".equals(cmd)) {
			
			return true;
		}
		
		return false;
	}
	
	public static void clearNotificationListeners() {
		
		if (notificationListeners != null) {
			
			notificationListeners.clear();
		}
	}
	
	/**
	 * Shows a received payload as a notification. After the app and signature checks, it returns
	 * early when all pushes are ignored, or when the app is in the foreground and ex.app_show is
	 * 0. A missing app_show defaults to -1 and is shown.
	 */
	protected static void handleShowMessage(Context context, Intent intent) {
		
		String msg = intent.getStringExtra("push_show_msg");
		
		LogUtils.debug(tag, "show msg json : " + msg);
		if (!StringUtils.isEmpty(msg)) {
			
			try {
				
				JSONObject jsonObj = new JSONObject(msg);
				
				if (isAppPackage(context, jsonObj.optString("app"))) {
					
					String msgId = jsonObj.optString("id");
					
					String title = jsonObj.optString("title");
					String content = jsonObj.optString("content");
					String dna = jsonObj.optString("dna");
					
					if (PushValidator.verify(context, new StringBuilder(title).append(content)
							.append(PushHelper2.getAppId(context)).toString(), dna)) {
						
						if (PushHelper2.isIgnoreAllPush()) {
							
							LogUtils.debug(tag, "getIgnoreAllPush=true return");
							
							return;
						}
						
						if (CommonUtils.isAppInForeground(context)) {
							
							LogUtils.debug(tag, "isForeground=true return");
							JSONObject ex = jsonObj.optJSONObject("ex");
							
							if (ex != null) {
								
								int appForeShow = ex.optInt("app_show", -1);
								LogUtils.debug(tag, "ext appForeShow=" + appForeShow);
								
								if (appForeShow == 0) {
									
									return;
								}
							}
						}
						
						// A status of "1" reports msg status 2 for this package; any other status
						// sets the badge from "badge", which defaults to 0.
						String status = NotificationUtils.getNotificationStatus(context);
						
						showMessage(context, msgId);
						
						if ("1".equals(status)) {
							
							PushManager2.uploadMsgStatus(context, msgId, context.getPackageName(), 2);
						} else {
							
							int badge = jsonObj.optInt("badge");
							PushHelper2.setBadgeCount2(context, badge);
						}
						
						// action.mode is written in binary and padded on the left with "0" by
						// padLeft at width 4: mode 5 gives "101" before padding. With no action it
						// stays "0000".
						String media = "0000";
						
						if (!jsonObj.isNull("action")) {
							
							String mode = Integer.toBinaryString(jsonObj.getJSONObject("action").optInt("mode"));
							
							if (!StringUtils.isEmpty(mode)) {
								
								media = PushHelper2.padLeft(4, mode, "0");
							}
						}
						
						int smode = jsonObj.optInt("smode");
						
						// The click intent carries the whole payload under "message_string" and is
						// limited to this package.
						Intent addIntent = new Intent("android.mpushservice.action.media.CLICK");
						addIntent.setPackage(context.getPackageName());
						addIntent.putExtra("message_string", jsonObj.toString());
						addIntent.putExtra("action", context.getPackageName());
						
						// Reuses the notifyId passed in the intent when there is one, so the same
						// id can be cancelled later; otherwise it takes a new request id.
						int notifyId = intent.getIntExtra("notifyId", -1);
						
						if (notifyId == -1) {
							
							notifyId = PushHelper2.getRequestId();
						}
						
						String sound = jsonObj.optString("sound");
						
						NotificationHelper.getInstance().showNotificationWithSound(context, title, content, null,
								media, smode, addIntent, notifyId, sound);
						
						// Listeners hear about the payload only after the notification is shown. A
						// listener that throws is logged, and the walk moves on to the next one.
						if (!StringUtils.isEmpty(notificationListeners) && !StringUtils.isEmpty(jsonObj.toString())) {
							
							for (PushNotificationListener listener : notificationListeners) {
								try {
									if (listener.onShow(context, jsonObj.toString())) {
										break;
									}
								} catch (Exception e) {
									LogUtils.error(tag, e.getMessage());
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				LogUtils.error(tag, e.getMessage());
			}
		}
	}
	
	/**
	 * Does nothing for a null context or an empty id. It records the show through ShowMessageTask
	 * on PushExecutor only when notifications are enabled for the app.
	 */
	public static void showMessage(Context context, String msgId) {
		
		if (context == null) {
			return;
		}
		
		if (!TextUtils.isEmpty(msgId)) {
			
			LogUtils.info(tag, "execMsgShow msgId=" + msgId);
			
			if (NotificationUtils.areNotificationsEnabled(context)) {
				
				PushExecutor.execute(new ShowMessageTask(context, msgId));
			}
		}
	}
	
	/**
	 * True only when from equals "hw", ignoring case.
	 */
	private static boolean isHuawei(String from) {
		
		if (TextUtils.isEmpty(from)) {
			
			return false;
		}
		
		return "hw".equalsIgnoreCase(from);
	}
	
	/**
	 * Delivers a verified payload to the receiver listeners as title, content and the ex map, and
	 * shows nothing. It uses the same app and signature checks as handleShowMessage.
	 */
	protected static void handleReceivedMessage(Context context, Intent intent) {
		
		String msg = intent.getStringExtra("message_string");
		
		if (!StringUtils.isEmpty(msg)) {
			
			try {
				
				JSONObject jsonObj = new JSONObject(msg);
				
				if (isAppPackage(context, jsonObj.optString("app"))) {
					
					String msgId = jsonObj.optString("id");
					
					String title = jsonObj.optString("title");
					String content = jsonObj.optString("content");
					String dna = jsonObj.optString("dna");
					
					if (PushValidator.verify(context, new StringBuilder(title).append(content)
							.append(PushHelper2.getAppId(context)).toString(), dna)) {
						
						HashMap extention = new HashMap<String, String>();
						
						if (!jsonObj.isNull("ex")) {
							
							extention = PushHelper2.parseJsonToMap(jsonObj.getJSONObject("ex").toString());
						}
						
						if (receiverListeners != null && receiverListeners.size() > 0) {
							
							for (PushReceiverListener listener : receiverListeners) {
								
								try {
									
									if (listener.onMessage(context, title, content, extention)) {
										
										break;
									}
								} catch (Exception e) {
									
									LogUtils.error(tag, e.getMessage());
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				LogUtils.error(tag, e.getMessage());
			}
		}
	}
	
	/**
	 * Does nothing when PushHelper2.isWithinOneSecond() is true; otherwise it parses
	 * "message_string" and hands the result to handleNotification.
	 */
	protected static void handleMessageIntent(Context context, Intent intent) {
		
		if (!PushHelper2.isWithinOneSecond()) {
			
			String msg = intent.getStringExtra("message_string");
			
			if (!StringUtils.isEmpty(msg)) {
				
				try {
					
					handleNotification(context, intent, new JSONObject(msg));
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares the payload's "app" with the app id from PushHelper2, not with the package name.
	 */
	private static boolean isAppPackage(Context context, String publisher) {
		
		return PushHelper2.getAppId(context).equals(publisher);
	}
	
	/**
	 * Set by onDataIntent and not read anywhere in this class.
	 */
	public static String pendingPackageName = null;
	public static Runnable pendingUninstallCheck = null;
	
	/**
	 * Takes the package from a data string such as "package:com.example.app" by cutting its
	 * 8-character prefix. For any package other than this one, it stores the name and an
	 * UninstallCheckTask but does not run the task.
	 */
	public static void onDataIntent(Context context, Intent intent) {
		
		String dataString = intent.getDataString();
		String packageName = dataString.substring("package:".length());
		
		if (!context.getPackageName().equals(packageName)) {
			pendingPackageName = packageName;
			pendingUninstallCheck = new UninstallCheckTask(intent, context);
		}
	}
	
	/**
	 * Keeps opened ids under "mpush_open_id" with the same "&" scheme and substring test as
	 * recordUninstall. reportStatistics runs even when storing failed.
	 */
	private static void recordOpenId(Context context, String openId) {
		
		try {
			
			String open_id = PushStorage.getString("mpush_open_id");
			
			if (StringUtils.isEmpty(open_id)) {
				
				open_id = "";
			}
			
			if (!open_id.contains(openId)) {
				
				StringBuilder builder = new StringBuilder(open_id);
				builder.append(openId).append("&");
				
				PushStorage.putString("mpush_open_id", builder.toString());
			}
		} catch (Throwable e) {
			
			LogUtils.logError(tag, "set open id error", e);
		}
		PushManager2.reportStatistics(context);
	}
	
	/**
	 * Keeps shown ids under "mpush_show_id" in the same "&" format. startMessageHandler runs even
	 * when the id was already present or storing failed.
	 */
	static void recordShowId(Context context, String msgId) {
		
		try {
			
			String msg_id_show = PushStorage.getString("mpush_show_id");
			
			if (StringUtils.isEmpty(msg_id_show)) {
				
				msg_id_show = "";
			}
			
			if (!msg_id_show.contains(msgId)) {
				
				StringBuilder builder = new StringBuilder(msg_id_show);
				builder.append(msgId).append("&");
				
				PushStorage.putString("mpush_show_id", builder.toString());
				LogUtils.debug(tag, "save msgId");
			}
		} catch (Throwable e) {
			
			LogUtils.logError(tag, "save and upload msgId error", e);
		}
		PushManager2.startMessageHandler(context);
		LogUtils.debug(tag, "upload msgId");
	}
}
