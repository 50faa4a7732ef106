// Stand-in for the vendor's video call SDK hang-up code (not served): WebRTCInstrumentation reads its code.
package com.pingan.pfmcwebrtclib.engine;

public class HangupCode {
    private final int code;

    public HangupCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
