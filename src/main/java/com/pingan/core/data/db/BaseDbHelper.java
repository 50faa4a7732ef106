package com.pingan.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.provider.BaseColumns;

import com.pingan.core.data.log.AppLog;

import java.util.Map;
import java.util.Set;

/**
 * One table of a database file that several tables share. The file is created once, so onCreate
 * creates the table of every class in the set, from each class's static TABLE_NAME, FIELD_NAMES
 * and FIELD_TYPES; each table gets an autoincrement _id.
 */
public class BaseDbHelper extends SQLiteOpenHelper {

    private static final String TAG = BaseDbHelper.class.getSimpleName();

    private final Set<Class<?>> tableClasses;
    private final String tableName;

    public BaseDbHelper(Context context, String name, int version, Set<Class<?>> tableClasses,
                        String tableName, String[] fieldNames, String[] fieldTypes, Handler handler) {
        super(context, name, null, version);
        this.tableClasses = tableClasses;
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> c : tableClasses) {
            try {
                // Each class needs public static TABLE_NAME, FIELD_NAMES and FIELD_TYPES. A class
                // missing one is logged and skipped, and the other tables are still created.
                String table = (String) c.getField("TABLE_NAME").get(null);
                String[] names = (String[]) c.getField("FIELD_NAMES").get(null);
                String[] types = (String[]) c.getField("FIELD_TYPES").get(null);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " ("
                        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
                // FIELD_TYPES needs at least as many entries as FIELD_NAMES; extra types are
                // ignored.
                for (int i = 0; i < names.length; i++) {
                    sql.append(", ").append(names[i]).append(' ').append(types[i]);
                }
                db.execSQL(sql.append(')').toString());
            } catch (ReflectiveOperationException e) {
                AppLog.e(TAG, "no table in " + c.getName());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> c : tableClasses) {
            try {
                // Every table in the set is dropped and recreated, so an upgrade loses all stored
                // rows.
                db.execSQL("DROP TABLE IF EXISTS " + c.getField("TABLE_NAME").get(null));
            } catch (ReflectiveOperationException e) {
                AppLog.e(TAG, "no table in " + c.getName());
            }
        }
        onCreate(db);
    }

    private static ContentValues toValues(Map<String, Object> map) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                values.putNull(e.getKey());
            } else if (v instanceof Integer) {
                values.put(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                values.put(e.getKey(), (Long) v);
            } else if (v instanceof Double) {
                values.put(e.getKey(), (Double) v);
            } else {
                // Any other type, Float and Boolean included, is stored as its toString text.
                values.put(e.getKey(), v.toString());
            }
        }
        return values;
    }

    /**
     * @return the new row's _id, or -1 on failure
     */
    public long insert(Map<String, Object> row) {
        try {
            ContentValues values = toValues(row);
            // The _id is left to the autoincrement.
            values.remove(BaseColumns._ID);
            return getWritableDatabase().insert(tableName, null, values);
        } catch (RuntimeException e) {
            AppLog.e(TAG, "insert " + tableName + ": " + e);
            return -1;
        }
    }

    /**
     * Updates the rows whose whereKeys columns equal the row's values for those keys.
     *
     * @return the number of rows updated
     */
    public int update(Map<String, Object> row, String[] whereKeys) {
        try {
            ContentValues values = toValues(row);
            StringBuilder where = new StringBuilder();
            String[] args = new String[whereKeys.length];
            for (int i = 0; i < whereKeys.length; i++) {
                where.append(i == 0 ? "" : " AND ").append(whereKeys[i]).append("=?");
                // A null where value is bound as the text "null".
                args[i] = String.valueOf(row.get(whereKeys[i]));
                // Where keys only select rows; they are not written.
                values.remove(whereKeys[i]);
            }
            // With no where keys the clause is empty, and every row is updated.
            return getWritableDatabase().update(tableName, values, where.toString(), args);
        } catch (RuntimeException e) {
            AppLog.e(TAG, "update " + tableName + ": " + e);
            return 0;
        }
    }

    /**
     * @return the cursor, or null when the query fails
     */
    public Cursor query(String sql, String[] args) {
        try {
            // The caller owns the cursor and must close it.
            return getReadableDatabase().rawQuery(sql, args);
        } catch (RuntimeException e) {
            AppLog.e(TAG, "query " + tableName + ": " + e);
            return null;
        }
    }

    public void clear() {
        try {
            // Deletes every row but keeps the table.
            getWritableDatabase().delete(tableName, null, null);
        } catch (RuntimeException e) {
            AppLog.e(TAG, "clear " + tableName + ": " + e);
        }
    }
}
