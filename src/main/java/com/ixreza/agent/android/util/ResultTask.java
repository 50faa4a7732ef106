/*
 * A unit of work whose returned object ResultThread stores as its result.
 */
package com.ixreza.agent.android.util;

public interface ResultTask {
    Object compute();
}
