/*
 * Persists user-reported crashes in a SharedPreferences file, one entry per crash id. Each entry
 * holds Base64 gzipped JSON, joined by a placeholder to the save time in milliseconds.
 * saveCrashRecord builds and writes a bean, loadStoredCrashes parses entries back, and removeCrash
 * deletes one. pendingKeys holds ids already handed out, so that removePendingCrashes can delete
 * them after a send.
 */
package com.ixreza.eventstore;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ixreza.activity.ActivityCollector;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedCrashLogBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.upload.CrashLogUploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

final class UserCrashStore extends TraceBase {
	
	/**
	 * Ids handed out but not yet deleted. Changes take this queue's own lock, which is separate
	 * from the lock on the store used for writes.
	 */
	private final Queue<String> pendingKeys;
	private Logger logger;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	final void enqueueKey(String key) {
		synchronized (this.pendingKeys) {
			this.pendingKeys.offer(key);
		}
	}
	
	final Queue<String> getPendingKeys() {
		return this.pendingKeys;
	}
	
	/**
	 * Holding the queue lock while iterating blocks enqueueKey. Every id seen is deleted from
	 * storage and removed from the queue.
	 */
	public final void removePendingCrashes() {
		synchronized (this.pendingKeys) {
			Iterator key = this.pendingKeys.iterator();
			while(key.hasNext()) {
				removeCrash((String)key.next());
				key.remove();
			}
		}
	}
	
	/**
	 * Turns the cause into "Caused by: " plus the name and prepends it to the dump with CRLF: name
	 * NPE and ref "at x" give "Caused by: NPE\r\nat x". With no app id or persistence manager, no
	 * bean is built and false is returned. Crash time is wall-clock milliseconds times 1000, in
	 * microseconds.
	 */
	@SuppressWarnings("unchecked")
	final boolean saveCrashRecord(String p, String name, String ref) {
		DefinedCrashLogBean dclb = null;
		name = "Caused by: " + name;
		ref = name + "\r\n" + ref;
		if(AgentImpl.getAppId() != null && AgentImpl.getPersistenceManager() != null) {
			dclb = new DefinedCrashLogBean();
			dclb.mCrashTime = System.currentTimeMillis() * 1000L;
			dclb.mCausedBy = name;
			dclb.mErrorName = p;
			dclb.mErrorDump = ref;
			dclb.mCrashId = UUID.randomUUID().toString();
			dclb.mDeviceStateInfo = AgentImpl.getPersistenceManager().buildDeviceStateInfoBean();
			if(AgentConfig.getInstance().isSystemLogcat()) {
				dclb.mLogcatInfo = AgentUtils.fetchString(1000);
			}
			dclb.mLastAppVersion = AgentImpl.getAppId();
			dclb.mCrashTrail = ActivityCollector.buildActivitySummary(AgentConfig.getUptimeMicros());
			this.logger.info("DefinedCrashLogBean " + dclb);
		}
		return saveCrashBean(dclb);
	}
	
	/**
	 * Serializes the bean to JSON, gzips it, Base64-encodes it and stores it under the crash id
	 * with the current time after the placeholder. commit writes synchronously. Returns false for
	 * a null bean or when any step throws, which is logged. With a custom log path, the id is also
	 * passed to CrashLogUploader.
	 */
	@SuppressWarnings("unchecked")
	private boolean saveCrashBean(DefinedCrashLogBean dclb) {
		boolean result = false;
		synchronized (this) {
			if(dclb != null) {
				try {
					byte[] jsonBytes = AgentUtils.toJsonBytes(dclb);
					byte[] compressBytes = ActivityHandler.gzipCompress(jsonBytes);
					String base64Encode = Base64.encodeToString(compressBytes,0);
					prefsEditor.putString(dclb.mCrashId, base64Encode + AgentUtils.placeholder + System.currentTimeMillis());
					prefsEditor.commit();
					this.logger.info("save user crash key : " + dclb.mCrashId);
					this.logger.info("Save user crash success.");
					if(CrashLogUploader.hasCustomLogPath()) {
						CrashLogBean clb = new CrashLogBean();
						clb.mCrashTime = dclb.mCrashTime;
						clb.mCrashId = dclb.mCrashId;
						CrashLogUploader.recordCrashId(clb);
						CrashLogUploader.uploadPendingLogs();
						CrashLogUploader.startUpload(AgentConfig.getInstance().getLogFileUploadUrl());
					}
					result = true;
				}catch (Exception e) {
					this.logger.error("WiseAPMSDK-UCS", e);
				}
			}
			return result;
		}
	}
	
	/**
	 * Reads every String entry back into a record. An entry whose split, decode or time parse
	 * fails is logged and skipped but not deleted.
	 */
	final List<UserCrashRecord> loadStoredCrashes() {
		List<UserCrashRecord> result = new ArrayList<UserCrashRecord>();
		UserCrashRecord record;
		Map<String, ?> map = this.prefs.getAll();
		Iterator key = map.keySet().iterator();
		while(key.hasNext()) {
			String k = (String)key.next();
			Object obj = map.get(k);
			if(obj != null && obj instanceof String) {
				String str[];
				try {
					str = ((String)obj).split(AgentUtils.placeholder);
					// str[0] is the encoded data and str[1] the save time. A value without the
					// placeholder has no str[1], throws, and falls into the catch.
					record = new UserCrashRecord(this, k, Base64.decode(str[0], 0), Long.parseLong(str[1]));
					result.add(record);
				}catch (Exception e) {
					this.logger.error("Exception encountered while deserializing crash", e);
				}
			}
		}
		return result;
	}
	 
	/**
	 * Takes the same lock as saves, so a removal cannot interleave with a write through the shared
	 * editor.
	 */
	public final void removeCrash(String key) {
		synchronized (this) {
			this.prefsEditor.remove(key);
			this.prefsEditor.commit();
			this.logger.info("remove user crash key : " + key);
		}
	}
	
	UserCrashStore(byte flag) {
		this();
	}
	
	/**
	 * Opens the preferences file in private mode (0) using the context from RequestSender. One
	 * editor is created here and reused for every write.
	 */
	private UserCrashStore() {
    	super();
    	this.pendingKeys = (Queue<String>)new ConcurrentLinkedQueue();
    	this.logger = LogManager.getLogger();
    	this.prefs = RequestSender.getAppContext().getSharedPreferences("IxreZaUserCrashStore", 0);
    	this.prefsEditor = this.prefs.edit();
    }

}
