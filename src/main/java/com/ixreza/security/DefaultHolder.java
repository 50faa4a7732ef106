/*
 * Holds one shared HttpClient2, created when this class initializes.
 */
package com.ixreza.security;

final class DefaultHolder {

    static final HttpClient2 defaultVerifier = new HttpClient2();
}
