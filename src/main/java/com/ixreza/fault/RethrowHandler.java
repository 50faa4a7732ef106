/*
 * ThrowableListener that rethrows the given FaultError, which must be unchecked.
 */
package com.ixreza.fault;

final class RethrowHandler implements ThrowableListener {
    @Override
	public final void onThrowable(FaultError th) {
        throw th;
    }
}
