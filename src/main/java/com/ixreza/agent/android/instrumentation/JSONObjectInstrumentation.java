/*
 * Wraps JSONObject construction from text and its two toString forms, recording a start and an end
 * under one trace id per call with the argument 3, as JSONArrayInstrumentation does.
 */
package com.ixreza.agent.android.instrumentation;

import com.ixreza.interact.InteractCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation
{
    public static JSONObject init(String json) throws JSONException
    {
        String traceId = InteractCollector.generateTraceId();
        try
        {
            InteractCollector.recordInteraction(traceId, "JSONObject/<init>", 3, 0L);
            JSONObject result = new JSONObject(json);
            InteractCollector.recordEvent(traceId, "JSONObject/<init>");
            return result;
        }
        catch (JSONException e)
        {
            InteractCollector.recordEvent(traceId, "JSONObject/<init>");
            throw e;
        }
    }

    public static String toString(JSONObject object)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "JSONObject/toString", 3, 0L);
        String result = object.toString();
        InteractCollector.recordEvent(traceId, "JSONObject/toString");
        return result;
    }

    /**
     * Same bracketing as the plain toString, with a catch so the indented form also records its
     * end when JSONObject.toString(int) throws.
     */
    public static String toString(JSONObject object, int indentSpaces) throws JSONException
    {
        String traceId = InteractCollector.generateTraceId();
        try
        {
            InteractCollector.recordInteraction(traceId, "JSONObject/toString", 3, 0L);
            String result = object.toString(indentSpaces);
            InteractCollector.recordEvent(traceId, "JSONObject/toString");
            return result;
        }
        catch (JSONException e)
        {
            InteractCollector.recordEvent(traceId, "JSONObject/toString");
            throw e;
        }
    }
}
