/*
 * Holds the ActivityHandler singleton, created when this class is first initialized.
 */
package com.ixreza.activity;

final class ActivityTrackerHolder {
    static final ActivityHandler tracker = new ActivityHandler();
}
