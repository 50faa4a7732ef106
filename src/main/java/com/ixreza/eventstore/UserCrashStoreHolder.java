/*
 * Holds the single shared UserCrashStore, created and bound to its preferences file when this
 * class is first initialized.
 */
package com.ixreza.eventstore;

final class UserCrashStoreHolder {

    static final UserCrashStore INSTANCE = new UserCrashStore((byte)0);

}
