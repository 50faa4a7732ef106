package com.fenrenix.push;

/**
 * Result of an SMS auth request: an error, or the code the server sent.
 */
public interface AuthSmsCallBack {
    void callBack(Exception e, String code);
}
