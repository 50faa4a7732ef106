package com.pingan.iobs.error;

/** Headers or body of a request could not be built for lack of credentials. */
public class AuthFailureError extends RequestError {
    /**
     * Carries no reply, so RequestCallback treats it as retryable.
     */
    public AuthFailureError(String message) {
        super(message);
    }
}
