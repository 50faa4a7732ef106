/*
 * Checked exception that carries only a message.
 */
package com.ixreza.net.format;

public class CPlusException extends Exception {
    public CPlusException(String msg) {
        super(msg);
    }
}
