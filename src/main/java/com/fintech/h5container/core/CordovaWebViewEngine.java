package com.fintech.h5container.core;

/**
 * The container's name for Cordova's web view engine contract.
 */
public interface CordovaWebViewEngine extends org.apache.cordova.CordovaWebViewEngine {
}
