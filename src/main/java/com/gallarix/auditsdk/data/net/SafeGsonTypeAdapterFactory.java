/*
 * Wraps each Gson type adapter so that a value which fails to parse is skipped and read as null
 * instead of aborting the whole parse. create asks Gson for the adapter it would otherwise use,
 * passing itself so it is skipped and does not wrap its own output. Nested fields ask Gson for
 * their own adapters, so the wrapping also applies inside objects, and one bad field does not fail
 * the whole response. Write errors are printed and swallowed.
 */
package com.gallarix.auditsdk.data.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.gallarix.auditsdk.util.Logger;

import java.io.IOException;

public class SafeGsonTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter finds the next adapter after this factory, which avoids endless
        // recursion into create.
        final TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) {
                try {
                    delegate.write(out, value);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public T read(JsonReader reader) throws IOException {
                T obj = null;
                try {
                    // On a caught failure the current value is skipped and null is returned, so
                    // the reader moves on to the next token and the surrounding object keeps
                    // parsing.
                    obj = delegate.read(reader);
                } catch (IOException e) {
                    Logger.warn("SafeGsonTypeAdapterFactor", "IOException. Value skipped");
                    reader.skipValue();
                } catch (IllegalStateException e) {
                    Logger.warn("SafeGsonTypeAdapterFactor", "IllegalStateException. Value skipped");
                    reader.skipValue();
                } catch (JsonSyntaxException e) {
                    Logger.warn("SafeGsonTypeAdapterFactor", "JsonSyntaxException. Value skipped");
                    reader.skipValue();
                }
                return obj;
            }
        };
    }
}
