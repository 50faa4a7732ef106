package com.iflytek.cloud;

/** Stand-in for iFlytek MSC's SpeechError (vendor SDK, not served). */
public class SpeechError extends Exception {
    /**
     * iFlytek's SpeechError has getErrorCode(); this stub stores the code but offers no getter for
     * it.
     */
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
