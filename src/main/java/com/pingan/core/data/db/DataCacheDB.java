/*
 * Base class for both cache DAOs: each subclass opens the same database file at version 1 and
 * passes the base helper its own table definition together with the static set of both DAO
 * classes.
 */
package com.pingan.core.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class DataCacheDB extends BaseDbHelper {

	private static final String DATABASE_NAME = "pa_data_cache.db";
	private static final int DATABASE_VERSION = 1;

	private static Set<Class<?>> childrenClasses = new HashSet<Class<?>>();
	static {
		childrenClasses.add(GPSDao.class);
		childrenClasses.add(BatteryDao.class);
	}

	public DataCacheDB(Context context, String tableName, String[] fieldNames,
			String[] fieldTypes, Handler handler) {
		super(context, DATABASE_NAME, DATABASE_VERSION, childrenClasses,
				tableName, fieldNames, fieldTypes, handler);
	}

}
