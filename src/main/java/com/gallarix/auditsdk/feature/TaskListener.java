package com.gallarix.auditsdk.feature;

/**
 * Marker for the screens that the presenters report to.
 */
public interface TaskListener {
}
