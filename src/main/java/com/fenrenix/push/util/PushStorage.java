package com.fenrenix.push.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value store of the SDK in one SQLite file, so the app and the :push process share it.
 * Before init every read gives null and every write is dropped, as StorageUtil does.
 */
public class PushStorage {
    static final String TAG = PushStorage.class.getSimpleName();
    /**
     * One connection per process, opened by init and kept open.
     */
    private static SQLiteDatabase db;

    public static synchronized void init(Context context) {
        if (db == null) {
            // Version 1 with an empty onUpgrade: any schema change needs a version bump and
            // upgrade code.
            db = new SQLiteOpenHelper(context.getApplicationContext(), "mpush_storage.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    // k is the primary key, so each key holds at most one value.
                    d.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
    }

    private static boolean ready() {
        if (db == null) LogUtils.error(TAG, "PushStorage NULL err");
        return db != null;
    }

    public static synchronized void put(String key, String value) {
        if (!ready()) return;
        ContentValues cv = new ContentValues();
        cv.put("k", key);
        cv.put("v", value);
        // CONFLICT_REPLACE overwrites an existing key instead of failing.
        db.insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same as put.
     */
    public static void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Same as put.
     */
    public static void save(String key, String value) {
        put(key, value);
    }

    public static String get(String key) {
        List<String> values = query(key);
        // null both for a missing key and before init.
        return values.isEmpty() ? null : values.get(0);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static synchronized void remove(String key) {
        if (ready()) db.delete("kv", "k = ?", new String[] { key });
    }

    public static void delete(String key) {
        remove(key);
    }

    /** The values stored under the key. */
    public static List<String> query(String key) {
        return column("SELECT v FROM kv WHERE k = ?", key);
    }

    /** The keys that match a LIKE pattern such as "local-push%". */
    public static List<String> queryKeys(String pattern) {
        // The pattern is used as given, so % and _ in it act as wildcards.
        return column("SELECT k FROM kv WHERE k LIKE ?", pattern);
    }

    /** The keys whose value equals the given one. */
    public static List<String> getStringList(String value) {
        // Several keys may share one value, so this can return many keys.
        return column("SELECT k FROM kv WHERE v = ?", value);
    }

    /**
     * Never null: empty before init. Holds the class lock, like put and remove.
     */
    private static synchronized List<String> column(String sql, String arg) {
        List<String> ret = new ArrayList<String>();
        if (!ready()) return ret;
        Cursor c = db.rawQuery(sql, new String[] { arg });
        try {
            while (c.moveToNext()) ret.add(c.getString(0));
        } finally {
            // The cursor is closed even when reading fails.
            c.close();
        }
        return ret;
    }
}
