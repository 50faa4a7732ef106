package com.fintech.h5container.core;

/**
 * The container's name for Cordova's web view contract.
 */
public interface CordovaWebView extends org.apache.cordova.CordovaWebView {
}
