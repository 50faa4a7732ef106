package com.pingan.iobs.callback;

import com.pingan.iobs.error.RequestError;

/** Receives a request's outcome; progress comes as (total, current). */
public abstract class Listener<T> {
    public abstract void onResponse(int statusCode, T response);

    /**
     * Values arrive as longs from RequestQueue, widened to double.
     */
    public abstract void onProgress(double total, double current);

    public abstract void onError(RequestError error);
}
