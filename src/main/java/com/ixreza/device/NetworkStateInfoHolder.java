/*
 * Holds the one NetState that NetState.getInstance stores into and returns.
 */
package com.ixreza.device;

final class NetworkStateInfoHolder {
	
	static final NetState instance = new NetState();
}
