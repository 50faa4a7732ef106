/*
 * Holds the one shared NetAddressHandler, built when this class is first used.
 */
package com.ixreza.interact;

final class HandlerHolder {
	static final NetAddressHandler handler = new NetAddressHandler();
}
