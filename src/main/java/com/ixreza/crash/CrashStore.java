/*
 * Persists crash logs in one SharedPreferences file keyed by crash id, and filters repeats through
 * a second file that maps a hash signature to the time it was last saved. saveCrash and
 * saveNativeCrash both test that signature against a 300000 ms window, then write Base64 gzipped
 * JSON joined by AgentUtils.placeholder to a time. loadCrashRecords reverses that encoding and
 * deletes entries past the keep time. lastCrash and lastCrashKey track a single record, so that
 * removeLastCrash can drop just that entry after its upload.
 */
package com.ixreza.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;
import android.util.Base64;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.ANRLogBean;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.Logger;
import com.ixreza.log.LogManager;
import com.ixreza.upload.CrashLogUploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CrashStore {

    /**
     * Created lazily by getInstance. The constructor reads the context and the keep time once, so
     * a later change to the CrashKeepTime preference is not seen.
     */
    private static CrashStore instance;
    private static String logTag = "WiseAPMSDK-CS";
    /**
     * Holds the stored crash payloads, keyed by record UUID or by a native crash's "cg" id.
     */
    private String crashPrefsName = "IxreZaCrashStore";
    /**
     * Holds duplicate-check timestamps keyed by hash signature; clearAll leaves this file
     * untouched.
     */
    private String crashedPrefsName = "IxreZaCrashedStore";
    private Logger logger = LogManager.getLogger();
    private Context context;
    /**
     * Read once from the CrashKeepTime preference; loadCrashRecords applies it as an age limit in
     * seconds.
     */
    private int crashKeepTime;
    /**
     * The log most recently taken by saveCrash or setLastCrash, set even when saveCrash then
     * decides not to store it.
     */
    private CrashLogBean lastCrash;
    /** The stored key of lastCrash, kept until an upload that carried it is answered. */
    private String lastCrashKey;

    private CrashStore() {
        this.context = RequestSender.getAppContext();
        this.crashKeepTime = ActivityHandler.getIntPreference(RequestSender.getAppContext(), "CrashKeepTime", "crashKeepTime");
    }

    public static CrashStore getInstance() {
        if (instance == null) {
            instance = new CrashStore();
        }
        return instance;
    }

    public final CrashLogBean getLastCrash() {
        return this.lastCrash;
    }

    /**
     * Package-private for CrashModule.onConfigApplied. It sets both fields together, so
     * removeLastCrash deletes the entry this bean came from.
     */
    final void setLastCrash(CrashLogBean crash, String key) {
        this.lastCrash = crash;
        this.lastCrashKey = key;
    }

    /**
     * Clears only the bean. lastCrashKey stays, so removeLastCrash still deletes the stored entry.
     */
    public final void clearLastCrash() {
        this.lastCrash = null;
    }

    /**
     * Blank strings map to 0, which saveCrash reads as a field that adds nothing to the signature.
     */
    private static int hashOf(String str) {
        return AgentUtils.isBlank((CharSequence) str) ? 0 : str.hashCode();
    }

    /**
     * Builds a signature from the crash's non-zero field hashes and skips the save when that
     * signature was stored less than 300000 ms of uptime ago. Otherwise it writes the payload
     * under the record UUID. Returns true only when the payload was written; exceptions are logged
     * and give false. The body holds this instance's lock, as removeLastCrash and clearAll do.
     */
    final boolean saveCrash(CrashRecord crashRecord) {
        boolean result = false;
        synchronized (this) {
            // The taken log becomes lastCrash before any check, so a null log returns false and
            // leaves lastCrash null.
            CrashLogBean t = crashRecord.takePendingLog();
            this.lastCrash = t;
            if (t != null) {
                try {
                    CrashLogBean crashLogBean = this.lastCrash;
                    boolean needSave = true;
                    String stackCheck = null;
                    int causeHash = 0;
                    if (crashLogBean != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Hashes are appended as decimal text with no separator and zeros skipped.
                        // For example, cause 12, name 0 and dump -7 give "12-7".
                        causeHash = hashOf(crashLogBean.mCausedBy);
                        int nameHash = hashOf(crashLogBean.mErrorName);
                        int dumpHash = hashOf(crashLogBean.mErrorDump);
                        if (causeHash + nameHash + dumpHash != 0) {
                            if (causeHash != 0) {
                                stringBuilder.append(causeHash);
                            }
                            if (nameHash != 0) {
                                stringBuilder.append(nameHash);
                            }
                            if (dumpHash != 0) {
                                stringBuilder.append(dumpHash);
                            }
                            stackCheck = stringBuilder.toString();
                        } else {
                            // Reached when the cause, name and dump hashes add to 0, as for logs
                            // from buildAnrLog. The same sum-and-append rule then runs over the
                            // six ANR fields.
                            ANRLogBean anrLogBean = crashLogBean.mAnrLog;
                            if (anrLogBean != null) {
                                causeHash = hashOf(anrLogBean.mCausedBy);
                                int threadHash = hashOf(anrLogBean.mAnrThread);
                                int traceHash = hashOf(anrLogBean.mAnrTrace);
                                int messageHash = hashOf(anrLogBean.mAnrMessage);
                                int typeHash = hashOf(anrLogBean.mAnrType);
                                int partHash = hashOf(anrLogBean.mAnrPart);
                                if (causeHash + threadHash + traceHash + messageHash + typeHash + partHash != 0) {
                                    if (causeHash != 0) {
                                        stringBuilder.append(causeHash);
                                    }
                                    if (threadHash != 0) {
                                        stringBuilder.append(threadHash);
                                    }
                                    if (traceHash != 0) {
                                        stringBuilder.append(traceHash);
                                    }
                                    if (messageHash != 0) {
                                        stringBuilder.append(messageHash);
                                    }
                                    if (typeHash != 0) {
                                        stringBuilder.append(typeHash);
                                    }
                                    if (partHash != 0) {
                                        stringBuilder.append(partHash);
                                    }
                                    stackCheck = stringBuilder.toString();
                                }
                            }
                        }
                    }
                    // Without a signature nothing is stored, so a crash whose checked fields are
                    // all blank is never saved.
                    if (stackCheck == null) {
                        needSave = false;
                    } else {
                        SharedPreferences prefs = this.context.getSharedPreferences(this.crashedPrefsName, 0);
                        Editor editor = prefs.edit();
                        // Example: a stored time of 1000000 and a current uptime of 1200000 give a
                        // gap of 200000, under 300000, so the crash counts as a repeat. At 1400000
                        // it is saved, and the stored time moves to 1400000.
                        long lastCrashTime = prefs.getLong(stackCheck, 0);
                        long timestamp = SystemClock.uptimeMillis();
                        // Uptime restarts after a reboot, so an older stored value is not a recent duplicate
                        if (CustomerFlags.isHys || timestamp < lastCrashTime || timestamp - lastCrashTime >= 300000) {
                            editor.putLong(stackCheck, timestamp);
                            editor.commit();
                        } else {
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                this.logger.warn("no need save the crash because it has the same crash in 5 minutes");
                            }
                            needSave = false;
                        }
                    }

                    if (!needSave) {
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            this.logger.warn("no need save crash in crashstore!");
                        }
                    } else {
                        // With a custom log path, the crash id is recorded for CrashLogUploader
                        // before the payload is written.
                        if (CrashLogUploader.hasCustomLogPath()) {
                            CrashLogUploader.recordCrashId(this.lastCrash);
                        }
                        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.crashPrefsName, 0);
                        Editor edit = sharedPreferences.edit();
                        // The value is Base64 of gzipped JSON, then AgentUtils.placeholder, then
                        // crashTime; loadCrashRecords splits it on that placeholder.
                        edit.putString(crashRecord.getUuid().toString(), Base64.encodeToString(ActivityHandler.gzipCompress(AgentUtils.toJsonBytes(this.lastCrash)), 0) + AgentUtils.placeholder + crashRecord.crashTime);
                        edit.commit();
                        // Remembered so that removeLastCrash can delete this entry once its upload
                        // is answered.
                        this.lastCrashKey = crashRecord.getUuid().toString();
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            this.logger.info("save crash key : " + crashRecord.getUuid().toString());
                            this.logger.info("Save crash success.");
                        }
                        result = true;
                    }
                } catch (Exception e) {
                    this.logger.error("save crash exception", e);
                }
            }
            return result;
        }
    }

    /**
     * Same idea for a native crash given as a toCrashMap-shaped map. The signature hashes "ed",
     * "en" and "av", and the window uses wall-clock time with a strict greater-than. Stores under
     * "cg" with the save time rather than the crash time, and leaves lastCrash and lastCrashKey
     * alone. A null ed, en or av value throws inside the try and returns false.
     */
    public final boolean saveNativeCrash(Map<String, Object> crashMap) {
        boolean result;
        try {
            SharedPreferences crashedPrefs = this.context.getSharedPreferences(this.crashedPrefsName, 0);
            Editor crashedEdit = crashedPrefs.edit();
            StringBuffer sb = new StringBuffer();
            sb.append(((String) crashMap.get("ed")).hashCode())
                    .append(((String) crashMap.get("en")).hashCode())
                    .append(crashMap.get("av").hashCode());
            String stackCheck = sb.toString();
            long lastCrash = crashedPrefs.getLong(stackCheck, 0);
            // Example: a last save at 1000000 and a current time of 1300000 give 300000, which is
            // not above the window, so the crash is filtered. A current time of 1300001 would be
            // saved.
            if (System.currentTimeMillis() - lastCrash > 300000) {
                //需要缓存crash信息
                crashedEdit.putLong(stackCheck, System.currentTimeMillis());
                crashedEdit.commit();
                result = true;
            } else {
                result = false;
                if (AgentConfig.getInstance().configLoaded.get()) {
                    this.logger.info("filter native crash");
                }
            }

            if (!result) {
                return false;
            } else {
                SharedPreferences crashPrefs = this.context.getSharedPreferences(this.crashPrefsName, 0);
                Editor editor = crashPrefs.edit();
                String value = Base64.encodeToString(ActivityHandler.gzipCompress(AgentUtils.toJsonBytes(crashMap)), 0) + AgentUtils.placeholder + System.currentTimeMillis();
                editor.putString((String) crashMap.get("cg"), value);
                editor.commit();
                if (AgentConfig.getInstance().configLoaded.get()) {
                    this.logger.info("save crash key : " + ((String) crashMap.get("cg")));
                    this.logger.info("Save crash success.");
                }
            }
            return true;
        } catch (Exception e) {
            this.logger.error(logTag, e);
            return false;
        }
    }

    /**
     * Reads every entry of the crash file, removes expired ones from storage, and decodes the rest
     * into CrashRecords carrying their stored key. Non-string entries are skipped, and entries
     * that fail to parse or decode are logged and left in place. Records come in the map's key-set
     * order, with no sorting.
     */
    public final List<CrashRecord> loadCrashRecords() {
        SharedPreferences sp = this.context.getSharedPreferences(this.crashPrefsName, 0);
        List<CrashRecord> crashes = new ArrayList<>();
        Map<String, ?> all = sp.getAll();
        Iterator<String> it = all.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object origin = all.get(key);
            if (origin != null && (origin instanceof String)) {
                try {
                    String[] split = ((String) origin).split(AgentUtils.placeholder);
                    // split[1] is the text after the placeholder, and this raw value becomes the
                    // record's crashTime.
                    long crashTime = Long.parseLong(split[1]);
                    byte[] decode = Base64.decode(split[0], 0);

                    long crashTime2 = Long.parseLong(split[1]);
                    // Only the age check uses the adjusted value: a stored time later than the
                    // current clock is divided by 1000 first.
                    if (crashTime2 > System.currentTimeMillis()) {
                        crashTime2 /= 1000;
                    }
                    long interval = System.currentTimeMillis() - crashTime2;
                    // Age limit in seconds; unset (zero or negative) falls back to three days, as in EventStore.
                    int keepTime = this.crashKeepTime > 0 ? this.crashKeepTime : 259200;
                    // Example: an interval of 260000000 ms is 260000 s, which is at least the
                    // default 259200, so the entry is removed. Integer division drops any partial
                    // second.
                    boolean shouldDelete = interval / 1000 >= keepTime;
                    if (shouldDelete) {
                        // The delete takes the same lock as saveCrash, removeLastCrash and
                        // clearAll.
                        synchronized (this) {
                            Editor edit = this.context.getSharedPreferences(this.crashPrefsName, 0).edit();
                            edit.remove(key);
                            edit.commit();
                        }
                    } else {
                        // Reverses the saveCrash encoding: Base64 decode, then gunzip, then JSON
                        // into a CrashLogBean.
                        CrashLogBean crashLogBean = (CrashLogBean) AgentUtils.fromJsonBytes(ActivityHandler.gzipDecompress(decode), CrashLogBean.class);
                        CrashRecord crashRecord = new CrashRecord();
                        crashRecord.setPendingLog(crashLogBean);
                        crashRecord.crashTime = crashTime;
                        // The preference key becomes the UUID, which onConfigApplied passes back
                        // as lastCrashKey.
                        crashRecord.setUuid(key);
                        crashes.add(crashRecord);
                    }
                } catch (Throwable th) {
                    this.logger.error("Exception encountered while deserializing crash", th);
                }
            }
        }
        return crashes;
    }

    /** Drops the stored copy of the last crash; the other stored crashes stay for their own upload. */
    public final void removeLastCrash() {
        // Does nothing when no key is set. Clearing the key afterwards makes a second call a
        // no-op, and lastCrash itself is kept.
        synchronized (this) {
            if (this.lastCrashKey != null) {
                this.context.getSharedPreferences(this.crashPrefsName, 0).edit().remove(this.lastCrashKey).commit();
                this.lastCrashKey = null;
            }
        }
    }

    /**
     * Empties the payload file only. Duplicate timestamps survive, so a repeat within the window
     * is still filtered after this.
     */
    public final void clearAll() {
        synchronized (this) {
            Editor edit = this.context.getSharedPreferences(this.crashPrefsName, 0).edit();
            edit.clear();
            edit.commit();
        }
    }
}
