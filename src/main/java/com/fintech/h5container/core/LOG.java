package com.fintech.h5container.core;

/**
 * Cordova's log under the container's package.
 */
public class LOG extends org.apache.cordova.LOG {
}
