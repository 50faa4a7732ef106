/*
 * Holds one crash read back from storage: its key, the gzipped JSON bytes after Base64 decoding,
 * and the save time in milliseconds.
 */
package com.ixreza.eventstore;

class UserCrashRecord {

    String crashId;
    byte[] serializedData;
    long timestamp;

	public UserCrashRecord(UserCrashStore userCrashStore, String k, byte[] properties, long schedTime) {
		super();
		this.crashId = k;
		this.serializedData = properties;
		this.timestamp = schedTime;
	}
    
}
