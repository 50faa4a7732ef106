/*
 * Holds the single DataMakerTest, created when getInstance first touches this class.
 */
package com.ixreza.agent.android.comm.upload;

final class DataMakerHolder {
	
	static final DataMakerTest instance = new DataMakerTest((byte) 0);
}
