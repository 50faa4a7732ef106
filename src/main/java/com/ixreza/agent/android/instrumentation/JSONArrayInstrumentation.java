/*
 * Wrappers around JSONArray parsing and serialization that bracket each call with a start and an
 * end record sharing one trace id, using the argument 3.
 */
package com.ixreza.agent.android.instrumentation;

import com.ixreza.interact.InteractCollector;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation
{
    public static JSONArray init(String json) throws JSONException
    {
        String traceId = InteractCollector.generateTraceId();
        // The catch records the end before rethrowing, so a parse failure still closes the trace
        // and the caller sees the original JSONException.
        try
        {
            InteractCollector.recordInteraction(traceId, "JSONArray/<init>", 3, 0L);
            JSONArray result = new JSONArray(json);
            InteractCollector.recordEvent(traceId, "JSONArray/<init>");
            return result;
        }
        catch (JSONException e)
        {
            InteractCollector.recordEvent(traceId, "JSONArray/<init>");
            throw e;
        }
    }

    /**
     * No try block here: the no-argument toString declares no JSONException, so the start and end
     * are simply recorded in sequence.
     */
    public static String toString(JSONArray array)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "JSONArray/toString", 3, 0L);
        String result = array.toString();
        InteractCollector.recordEvent(traceId, "JSONArray/toString");
        return result;
    }

    /**
     * indentSpaces is passed to JSONArray.toString, which can throw JSONException; that path also
     * records the end first.
     */
    public static String toString(JSONArray array, int indentSpaces) throws JSONException
    {
        String traceId = InteractCollector.generateTraceId();
        try
        {
            InteractCollector.recordInteraction(traceId, "JSONArray/toString", 3, 0L);
            String result = array.toString(indentSpaces);
            InteractCollector.recordEvent(traceId, "JSONArray/toString");
            return result;
        }
        catch (JSONException e)
        {
            InteractCollector.recordEvent(traceId, "JSONArray/toString");
            throw e;
        }
    }
}
