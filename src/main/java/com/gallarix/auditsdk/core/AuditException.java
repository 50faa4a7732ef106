/*
 * Unchecked exception for SDK errors, so callers are not forced to catch it; it adds only message
 * and cause constructors.
 */
package com.gallarix.auditsdk.core;

public class AuditException extends RuntimeException {
    private static final long serialVersionUID = 3716597449976540373L;

    public AuditException() {
    }

    public AuditException(String message) {
        super(message);
    }

    public AuditException(String message, Throwable cause) {
        super(message, cause);
    }
}
