/*
 * Pairs a message with a code. isValid needs a non-empty message and a non-zero code; toString
 * joins them, so message "ok" and code 200 give "ok:200".
 */
package com.fenrenix.push.core;

import com.fenrenix.push.util.StringUtils;

public class PushStatus {

    public String message;

    public int    code   ;

    public boolean isValid(){
        return !StringUtils.isEmpty(message) && code != 0;
    }

    @Override
    public String toString() {
        return String.format("%s:%d", message, code);
    }
}
