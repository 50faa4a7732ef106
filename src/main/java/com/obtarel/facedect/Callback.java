/*
 * One-method interface through which a detection result or failure message is passed back as an
 * Object.
 */
package com.obtarel.facedect;

public interface Callback {
    void callback(Object object);
}
