/*
 * Entry point of the event store. Static methods record user crashes, defined logs, custom events
 * and activity begin/end into process-wide holder singletons, and each first checks the reporting
 * and collection switches. Instance methods read those stores into report beans. Defined logs and
 * events leave their queues as they are read. User crashes stay persisted until flushCrashes
 * deletes the ones getUserCrashes handed out, so those two calls go in that order after a send.
 * Activity traces keep their newest record queued.
 */
package com.ixreza.eventstore;

import com.ixreza.agent.android.comm.data.ActionActivityBean;
import com.ixreza.agent.android.comm.data.ActionActivityResultBean;
import com.ixreza.agent.android.comm.data.DefinedCrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedLogBean;
import com.ixreza.agent.android.comm.data.NetStateInfoBean;
import com.ixreza.agent.android.comm.data.SessionBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;
import com.ixreza.json.JSONException;
import com.ixreza.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public final class EventStore extends BaseModule{

  public EventStore(AgentImpl mgr){
	super(mgr);
  }
  
  /**
   * Drops the crash silently when the module is disabled or any argument is null. Otherwise the
   * crash store builds and persists it at once.
   */
  public static void saveCrash(String p, String name, String ref) {
	  if(isDisabled()){
		  return;
	  }
	  if(p != null && name != null && ref != null){
		  UserCrashStoreHolder.INSTANCE.saveCrashRecord(p, name, ref);
	  }
  }
  
  public static void addLog(String mid, String msg) {
	  if(isDisabled()){
		  return;
	  }
	  DefinedLogQueueHolder.INSTANCE.offerLog(mid, msg);
  }
  
  /**
   * True when either reporting or collection is switched off in the agent config; every recording
   * entry point checks this first.
   */
  private static boolean isDisabled() {
	  return !(AgentConfig.getInstance().isReportingEnabled()) || !(AgentConfig.getInstance().isCollectEnabled());
  }
  
  public static void recordEvent(String arg0, String arg1) {
	  recordEventWithParams(arg0,arg1,null);
  }
  
  /**
   * Also needs session reporting enabled. A null or empty event id is rejected inside the queue,
   * with no signal to the caller.
   */
  public static void recordEventWithParams(String arg0, String arg1, Map<String, Object> params) {
	  if(isDisabled()) {
		  return;
	  }
	  if(!AgentConfig.getInstance().isReportSession()){
		  return;
	  }
	  EventRecordQueueHolder.INSTANCE.offerEvent(arg0, arg1, params);
  }
  
  public static void recordActivity(String name, String value) {
	  if(isDisabled()) {
		  return;
	  }
	  if(!AgentConfig.getInstance().isReportActionActivity()) {
		  return;
	  }
	  TraceQueueHolder.instance.begin(name, value);
  }
  
  public static void recordActivityEnd(String name, String value) {
	  if(isDisabled()) {
		  return;
	  }
	  if(!AgentConfig.getInstance().isReportActionActivity()) {
		  return;
	  }
	  // Only the value reaches the trace queue when an activity ends; the name is not passed on.
	  TraceQueueHolder.instance.end(value);
  }
  
  /**
   * Deletes from storage every crash id queued by getUserCrashes and empties that queue.
   * Synchronized so two flushes on this instance do not overlap.
   */
  public final synchronized void flushCrashes() {
	  UserCrashStoreHolder.INSTANCE.removePendingCrashes();
  }
  
  /**
   * Deletes persisted crashes older than the keep time and returns each remaining one that is not
   * already pending. Each returned crash id is queued, so the same crash is not returned again
   * before flushCrashes.
   */
  public final List<DefinedCrashLogBean> getUserCrashes() {
	  List<DefinedCrashLogBean> result = new ArrayList<DefinedCrashLogBean>();
	  List<UserCrashRecord> store = UserCrashStoreHolder.INSTANCE.loadStoredCrashes();
	  int keepTime = ActivityHandler.getIntPreference(agentConfig.getContext(), "CrashKeepTime", "crashKeepTime");
	  // A missing or non-positive preference falls back to 259200 seconds, which is three days (3
	  // × 24 × 3600).
	  if(keepTime <= 0) {
		  keepTime = 259200;
	  }
	  if(store != null && store.size()> 0) {
		  this.logger.info("Get user saved crash records : " + store.size());
		  UserCrashStore ucs = UserCrashStoreHolder.INSTANCE;
		  for(UserCrashRecord ucr: store) {
			  // Age in whole seconds by integer division: a crash saved 259200500 ms ago gives
			  // 259200, which reaches the default limit, so it is deleted.
			  if((System.currentTimeMillis() - ucr.timestamp)/1000L >= keepTime) {
				  ucs.removeCrash(ucr.crashId);
				  continue;
			  }else {
				  try {
					  // Stored data is gzipped JSON. A record that fails to decompress or parse is
					  // skipped with its stack trace printed, and it stays in storage until it
					  // ages out.
					  DefinedCrashLogBean clb = (DefinedCrashLogBean) AgentUtils.fromJsonBytes(ActivityHandler.gzipDecompress(ucr.serializedData), DefinedCrashLogBean.class);
					  if(!ucs.getPendingKeys().contains(clb.mCrashId)) {
						  result.add(clb);
						  ucs.enqueueKey(clb.mCrashId);
					  }
				  }catch (Throwable e) {
					  e.printStackTrace();
				  }
			  }
		  }
	  }
	  return result;
  }
  
  /**
   * Drains the shared defined-log queue into beans. Records offered while draining are taken too,
   * and the null check covers another thread emptying the queue between isEmpty and poll.
   */
  public static List<DefinedLogBean> getDefinedLogs() {
	  List<DefinedLogBean> result = new ArrayList<DefinedLogBean>();
	  Queue<DefinedLogRecord> store = DefinedLogQueueHolder.INSTANCE.getLogs();
	  while(!store.isEmpty()) {
		  DefinedLogRecord _store = store.poll();
		  if(_store != null) {
			  DefinedLogBean _dfb = new DefinedLogBean();
			  _dfb.mStartTimeUs = _store.startTimeUs;
			  _dfb.mDefineInfo = _store.defineInfo;
			  _dfb.mMemberId = _store.memberId;
			  result.add(_dfb);
		  }
	  }
	  return result;
  }
  
  /**
   * Drains the event queue into session beans. Each bean gets the network state at drain time
   * rather than at record time, and params become a JSON string only when present.
   */
  public final List<SessionBean> getSessions() {
	  List<SessionBean> result = new ArrayList<SessionBean>();
	  Queue<EventRecord> store = EventRecordQueueHolder.INSTANCE.getEvents();
	  while(!store.isEmpty()) {
		  EventRecord _store = store.poll();
		  if(_store != null) {
			  SessionBean _sb = new SessionBean();
			  _sb.mEventId = _store.eventId;
			  _sb.mEventName = _store.eventName;
			  _sb.mEventStartTimeUs = _store.startTimeUs;
			  if(_store.params != null) {
				  _sb.mKeyValue = toJsonString(_store.params);
			  }
			  _sb.mDeviceNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
			  result.add(_sb);
			  // Each bean is logged only once the agent config has loaded.
			  if(AgentConfig.getInstance().configLoaded.get()){
					this.logger.info(_sb.toString());
			  }
		  }
	  }
	  return result;
  }
  
  /**
   * Keys must be Strings or the cast throws. A pair that JSONObject rejects is logged and skipped,
   * and the remaining pairs are still added.
   */
  private String toJsonString(Map<String, Object> params) {
	  JSONObject json = new JSONObject();
	  Iterator it = params.entrySet().iterator();
	  while(it.hasNext()) {
		  Map.Entry entry = (Map.Entry)it.next();
		  String key = (String)entry.getKey();
		  Object value = entry.getValue();
		  // Strings and numbers are stored as-is and other values as their text, "null" for null.
		  if(!(value instanceof String)) {
			  if(!(value instanceof Number)) {
				  value = String.valueOf(value);
			  }
		  }
		  try {
			  json.put(key, value);
		  }catch (JSONException e) {
			this.logger.error("event param error", e);
		  }
	  }
	  return json.toString();
  }
  
  /**
   * Turns queued activity traces into result beans. Each bean is paired with the previous trace as
   * its last activity, and all beans share one network-state snapshot. When boo is true and
   * nothing is queued, the trace queue commits first. Each trace is marked uploaded so later calls
   * skip it, yet it can still serve as the previous activity.
   */
  public final List<ActionActivityResultBean> getActionActivities(boolean boo) {
	  ActionActivityBean aab1, aab2 = null;
	  List<ActionActivityResultBean> _aarb = new ArrayList<ActionActivityResultBean>();
	  Queue<TraceRecord> aabs = TraceQueueHolder.instance.getQueue();
	  if(aabs.isEmpty() && boo) {
		  TraceQueueHolder.instance.commit();
	  }
	  NetStateInfoBean nsb = agentConfig.getPersistence().buildNetStateInfoBean();
	  // The size is read once, so traces added during the loop wait for the next call.
	  int _aabSize = aabs.size();
	  TraceRecord t = null;
	  for(int i=0;i<_aabSize;i++) {
		  // a record is removed only once the next one is read, so the newest one stays queued
		  if(t != null) {
			  aabs.poll();
		  }
		  t = aabs.peek();
		  if(t != null) {
			  aab1 = new ActionActivityBean();
			  aab1.mActivityId = t.name;
			  aab1.mActivityName = t.key;
			  aab1.mStartTimeUs = t.startTime;
			  aab1.mEndTimeUs = t.endTime;
			  if(!t.uploaded) {
				  ActionActivityResultBean _aab = new ActionActivityResultBean();
				  _aab.mActionActivity = aab1;
				  _aab.mLastActionActivity = aab2;
				  _aab.mNetStateInfo = nsb;
				  // The quit flag lands only on the final trace of this pass, and only if that
				  // trace was not uploaded before.
				  if(boo && i == _aabSize -1) {
					  _aab.mIsQuit = true;
				  }
				  t.uploaded = true;
				  _aarb.add(_aab);
			  }
			  // The previous-activity link advances even past already uploaded traces. So in a
			  // later call, the first new bean points at the retained newest trace.
			  aab2 = aab1;
		  }
	  }
	  return _aarb;
  }
  
}
