package com.fintech.h5container.core;

/**
 * Cordova's permission helper under the container's package.
 */
public class PermissionHelper extends org.apache.cordova.PermissionHelper {
}
