/*
 * Holds the single UserActionTracker, created on first initialization of this class.
 */
package com.ixreza.useraction;

/**
 * UserActionTracker懒加载
 */
final class UserActionTrackerHolder {

    static final UserActionTracker INSTANCE = new UserActionTracker();

    private UserActionTrackerHolder() {
        super();
    }
}
