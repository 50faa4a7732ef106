package com.pingan.iobs.error;

/** An error raised by the SDK itself (encryption, compression) rather than by the network. */
public class IobsError extends RequestError {
    /**
     * Request.deliverError routes these to its IobsError overload.
     */
    public IobsError(String message) {
        super(message);
    }
}
