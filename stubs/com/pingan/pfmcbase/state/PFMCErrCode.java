// Stand-in for the vendor's video call SDK error code (not served): WebRTCInstrumentation reads its code.
package com.pingan.pfmcbase.state;

public class PFMCErrCode {
    private final int code;

    public PFMCErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
