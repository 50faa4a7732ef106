/*
 * Caches battery readings in the battery table of the shared cache database, packing several
 * readings into one row as pipe-separated power and status strings plus a count. putBattery keeps
 * the row being filled in a static map, seeds it once from getLastBattery, then either appends to
 * that row with update or inserts a new row. Each successful insert goes through addRecord, which
 * raises a global record count and calls PADataAgent.submitDataCache once the count reaches the
 * configured threshold. queryBattery and getLastBattery read rows back as maps through readCursor.
 */
package com.pingan.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.BaseColumns;

import com.pingan.core.data.AppGlobal;
import com.pingan.core.data.DataCollectorConfig;
import com.pingan.core.data.PADataAgent;
import com.pingan.core.data.entity.BatteryInfo;
import com.pingan.core.data.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class BatteryDao extends DataCacheDB {

	private static final String TAG = BatteryDao.class.getSimpleName();

	public static final String TABLE_NAME = "battery";

	/**
	 * In-memory copy of the row being filled; it is static, so every instance shares it, and it
	 * stays null until the first putBattery call loads or creates it.
	 */
	private static HashMap<String, Object> batteryInfo = null;

	public static final class BatteryColumns implements BaseColumns {
		public static final String POWER = "power";
		public static final String STATUS = "status";
		public static final String TOTAL = "total";
	}

	/**
	 * Id used as the _ID key when appending; it holds whatever insert returned, cast to int,
	 * including a negative value the code treats as failure.
	 */
	private static int lastRows = 0;

	/**
	 * Parallel arrays: each column name is paired with the type at the same index.
	 */
	public static final String[] FIELD_NAMES = { BatteryColumns.POWER,
		BatteryColumns.STATUS, BatteryColumns.TOTAL };
	public static final String[] FIELD_TYPES = { "TEXT", "TEXT", "INTEGER" };

	public BatteryDao(Context context, Handler handler) {
		super(context, TABLE_NAME, FIELD_NAMES, FIELD_TYPES, handler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Called only after inserts, so the count tracks new rows, not appends. With mDBUpNum 10, a
	 * count of 9 becomes 10 and submits; nothing here resets it, so each later insert submits
	 * again while it stays at or above 10.
	 */
	public void addRecord() {
		AppLog.d(TAG, "putaddRecord--bttery-" + AppGlobal.getDBRecordCount());
		AppGlobal.setDBRecordCount(AppGlobal.getDBRecordCount() + 1);
		if (AppGlobal.getDBRecordCount() >= DataCollectorConfig.mDBUpNum) {
			AppLog.d(TAG, "putsubmitDataCache+battery"
					+ AppGlobal.getDBRecordCount());
			PADataAgent.submitDataCache();
		}
	}

	/**
	 * Appends the reading to the latest record, or starts a new record once
	 * it holds mBatteryCountEachRecord readings or the update fails.
	 */
	public synchronized boolean putBattery(BatteryInfo battery) {
		// The method returns true only when the insert or update succeeded. With
		// mBatteryCountEachRecord 3, readings of 80, 79 and 78 percent build one row with power
		// "80%|79%|78%" and total 3. A fourth reading of 77 then sees 3 >= 3 and inserts a new row
		// "77%" with total 1.
		boolean returnVal = false;
		if (battery != null) {
			int result = -1;
			// On first use, try to resume from the row with the highest _ID.
			if (batteryInfo == null) {
				batteryInfo = this.getLastBattery();
				// An empty table or a missing cursor starts a first row holding just this reading.
				if (batteryInfo == null) {
					batteryInfo = new HashMap<String, Object>();
					batteryInfo.put(BatteryColumns.POWER,
							(int) battery.getBatteryPower() + "%");
					batteryInfo.put(BatteryColumns.STATUS,
							BatteryInfo.getStatusName(battery.getStatus()));
					batteryInfo.put(BatteryColumns.TOTAL, 1);
					result = (int) insert(batteryInfo);
					lastRows = result;
					if (result >= 0) {
						addRecord();
						returnVal = true;
					}
				} else {
					// The TOTAL read by readCursor is unboxed in the comparison, so the loaded row
					// must carry a count.
					Integer total = (Integer) batteryInfo
							.get(BatteryColumns.TOTAL);
					if (total >= DataCollectorConfig.mBatteryCountEachRecord) {
						batteryInfo.clear();
						batteryInfo.put(BatteryColumns.POWER,
								(int) battery.getBatteryPower() + "%");
						batteryInfo.put(BatteryColumns.STATUS,
								BatteryInfo.getStatusName(battery.getStatus()));
						batteryInfo.put(BatteryColumns.TOTAL, 1);
						result = (int) insert(batteryInfo);
						lastRows = result;
						if (result >= 0) {
							addRecord();
							returnVal = true;
						}
					} else {
						batteryInfo.put(BatteryColumns.POWER, batteryInfo
								.get(BatteryColumns.POWER)
								+ "|"
								+ (int) battery.getBatteryPower() + "%");
						batteryInfo.put(BatteryColumns.STATUS, batteryInfo
								.get(BatteryColumns.STATUS)
								+ "|"
								+ BatteryInfo.getStatusName(battery.getStatus()));
						batteryInfo.put(BatteryColumns.TOTAL, total + 1);
						// The row to update is chosen by lastRows, which replaces the _ID the
						// loaded map carried.
						batteryInfo.put(BatteryColumns._ID, lastRows);
						// If no row changes, the accumulated values are dropped and this reading
						// alone starts a new row.
						if (update(batteryInfo, new String[] { BatteryColumns._ID }) > 0) {
							returnVal = true;
						} else {
							batteryInfo.clear();
							batteryInfo.put(BatteryColumns.POWER,
									(int) battery.getBatteryPower() + "%");
							batteryInfo.put(
									BatteryColumns.STATUS,
									BatteryInfo.getStatusName(battery
											.getStatus()));
							batteryInfo.put(BatteryColumns.TOTAL, 1);
							result = (int) insert(batteryInfo);
							lastRows = result;
							AppLog.d(TAG, "putBattery --4-" + lastRows);
							if (result >= 0) {
								addRecord();
								returnVal = true;
							}
						}
					}
				}
			} else {
				// Cache already held: this uses the same full, append and fallback steps as above,
				// without the lookup.
				Integer total = (Integer) batteryInfo.get(BatteryColumns.TOTAL);
				if (total >= DataCollectorConfig.mBatteryCountEachRecord) {
					batteryInfo.clear();
					batteryInfo.put(BatteryColumns.POWER,
							(int) battery.getBatteryPower() + "%");
					batteryInfo.put(BatteryColumns.STATUS,
							BatteryInfo.getStatusName(battery.getStatus()));
					batteryInfo.put(BatteryColumns.TOTAL, 1);
					result = (int) insert(batteryInfo);
					lastRows = result;
					if (result >= 0) {
						addRecord();
						returnVal = true;
					}
				} else {
					batteryInfo.put(BatteryColumns.POWER, batteryInfo
							.get(BatteryColumns.POWER)
							+ "|"
							+ (int) battery.getBatteryPower() + "%");
					batteryInfo.put(BatteryColumns.STATUS, batteryInfo
							.get(BatteryColumns.STATUS)
							+ "|"
							+ BatteryInfo.getStatusName(battery.getStatus()));
					batteryInfo.put(BatteryColumns.TOTAL, total + 1);
					batteryInfo.put(BatteryColumns._ID, lastRows);
					if (update(batteryInfo, new String[] { BatteryColumns._ID }) > 0) {
						returnVal = true;
					} else {
						batteryInfo.clear();
						batteryInfo.put(BatteryColumns.POWER,
								(int) battery.getBatteryPower() + "%");
						batteryInfo.put(BatteryColumns.STATUS,
								BatteryInfo.getStatusName(battery.getStatus()));
						batteryInfo.put(BatteryColumns.TOTAL, 1);
						result = (int) insert(batteryInfo);
						lastRows = result;
						if (result >= 0) {
							addRecord();
							returnVal = true;
						}
					}
				}
			}
		} else {
			AppLog.w(TAG, "BatteryInfo is null");
		}
		return returnVal;
	}

	/**
	 * The subquery picks the largest _ID, so at most one row matches. The loop reads once and
	 * breaks, and an empty result returns null.
	 */
	public HashMap<String, Object> getLastBattery() {
		HashMap<String, Object> map = null;
		String sql = "select * from " + TABLE_NAME + " where " + BatteryColumns._ID
				+ " =(select max(" + BatteryColumns._ID + ") from " + TABLE_NAME
				+ ")";
		Cursor cursor = query(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = readCursor(cursor);
				break;
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * The result is null only when query gives no cursor; an empty table yields an empty list.
	 */
	public ArrayList<HashMap<String, Object>> queryBattery() {
		ArrayList<HashMap<String, Object>> data = null;
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = query(sql, null);
		if (cursor != null) {
			data = new ArrayList<HashMap<String, Object>>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> map = readCursor(cursor);
				data.add(map);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * getColumnIndexOrThrow throws if a column is missing from the result set.
	 */
	private HashMap<String, Object> readCursor(Cursor cursor) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(BatteryColumns._ID,
				cursor.getInt(cursor.getColumnIndexOrThrow(BatteryColumns._ID)));
		data.put(BatteryColumns.POWER, cursor.getString(cursor
				.getColumnIndexOrThrow(BatteryColumns.POWER)));
		data.put(BatteryColumns.STATUS, cursor.getString(cursor
				.getColumnIndexOrThrow(BatteryColumns.STATUS)));
		data.put(BatteryColumns.TOTAL, cursor.getInt(cursor
				.getColumnIndexOrThrow(BatteryColumns.TOTAL)));
		return data;
	}
}
