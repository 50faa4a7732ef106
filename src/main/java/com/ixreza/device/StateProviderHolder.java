/*
 * Holds one StateProvider, created when this class is first used.
 */
package com.ixreza.device;

final class StateProviderHolder {

    static final StateProvider instance = new StateProvider();
}
