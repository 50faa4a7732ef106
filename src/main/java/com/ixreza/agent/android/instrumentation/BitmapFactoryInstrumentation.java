/*
 * Replacements for BitmapFactory decode overloads that record each decode as a traced interaction.
 * Every wrapper generates a fresh trace id and records the start under a fixed label with the
 * argument 2 and a zero long. It then runs the matching BitmapFactory call with the same
 * arguments, records the end under the same id and label, and returns the bitmap untouched.
 * Overloads of one decode method share a label.
 */
package com.ixreza.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixreza.interact.InteractCollector;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapFactoryInstrumentation
{
    /**
     * The options object is passed straight through, so settings such as inJustDecodeBounds behave
     * as they would in a direct call. A null result from a failed decode is still returned after
     * the end event.
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options)
    {
        // The same id is handed to both records so the start and end of this decode can be
        // matched.
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeFile", 2, 0L);
        Bitmap result = BitmapFactory.decodeFile(pathName, options);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeFile");
        return result;
    }

    public static Bitmap decodeFile(String pathName)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeFile", 2, 0L);
        Bitmap result = BitmapFactory.decodeFile(pathName);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeFile");
        return result;
    }

    /**
     * Takes the TypedValue and padding Rect along with the stream, matching
     * BitmapFactory.decodeResourceStream parameter for parameter.
     */
    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, BitmapFactory.Options opts)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeResourceStream", 2, 0L);
        Bitmap result = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeResourceStream");
        return result;
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeResource", 2, 0L);
        Bitmap result = BitmapFactory.decodeResource(res, id, opts);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeResource");
        return result;
    }

    public static Bitmap decodeResource(Resources res, int id)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeResource", 2, 0L);
        Bitmap result = BitmapFactory.decodeResource(res, id);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeResource");
        return result;
    }

    /**
     * offset and length select the slice of data to decode; BitmapFactory throws
     * ArrayIndexOutOfBoundsException when they fall outside the array, and that exception skips
     * the end event.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeByteArray", 2, 0L);
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length, opts);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeByteArray");
        return result;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeByteArray", 2, 0L);
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeByteArray");
        return result;
    }

    /**
     * BitmapFactory reads the stream, not the wrapper, and the stream is left open for the caller
     * to close.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeStream", 2, 0L);
        Bitmap result = BitmapFactory.decodeStream(is, outPadding, opts);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeStream");
        return result;
    }

    public static Bitmap decodeStream(InputStream is)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeStream", 2, 0L);
        Bitmap result = BitmapFactory.decodeStream(is);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeStream");
        return result;
    }

    /**
     * If a decode throws instead of returning null, recordEvent is not reached and the trace keeps
     * a start with no end; every wrapper in the class behaves this way.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeFileDescriptor", 2, 0L);
        Bitmap result = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeFileDescriptor");
        return result;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd)
    {
        String traceId = InteractCollector.generateTraceId();
        InteractCollector.recordInteraction(traceId, "BitmapFactory/decodeFileDescriptor", 2, 0L);
        Bitmap result = BitmapFactory.decodeFileDescriptor(fd);
        InteractCollector.recordEvent(traceId, "BitmapFactory/decodeFileDescriptor");
        return result;
    }
}
