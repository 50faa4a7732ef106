package com.pingan.iobs.http;

import com.pingan.iobs.models.Context;
import com.pingan.iobs.util.Base64Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the progress of resumable uploads, one file per bucket and key, in a folder. */
public final class FileRecorder {
    private final File directory;

    public FileRecorder(String directory) {
        this.directory = new File(directory);
        // Missing folders and parents are created; an existing folder is kept.
        this.directory.mkdirs();
    }

    /**
     * loadContexts reads back blockId, sliceId and isUploadOver, so Context.toJson must produce
     * those keys.
     */
    public static String serialize(List<Context> contexts) throws JSONException {
        final JSONArray array = new JSONArray();
        for (Context context : contexts) {
            array.put(new JSONObject(context.toJson()));
        }
        return array.toString();
    }

    private File file(String bucket, String key) {
        // Bucket and key are joined by ':' so that each pair gets its own file.
        return new File(directory, Base64Utils.encodeBase64(bucket + ":" + key));
    }

    /** The saved record, or null when there is none. */
    public byte[] get(String bucket, String key) {
        final File file = file(bucket, key);
        if (!file.isFile()) {
            return null;
        }
        // Reads until the array is full. A read failure returns null, the same as a missing
        // record.
        final byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public void set(String bucket, String key, byte[] data) {
        // Overwrites any earlier record. Write failures are printed, not thrown.
        try (FileOutputStream out = new FileOutputStream(file(bucket, key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A fresh record: one context per 4 MB block, nothing sent yet. */
    public List<Context> createContexts(File file, String bucket, String key) {
        final List<Context> contexts = new ArrayList<Context>();
        // Ceiling division: 10 485 760 bytes gives 3 blocks, exactly 4 194 304 gives 1, and an
        // empty file gives none.
        final long blocks = (file.length() + 4194304 - 1) / 4194304;
        for (int i = 1; i <= blocks; i++) {
            // Block ids start at 1; slice 0 means nothing of the block has been sent.
            contexts.add(new Context(i, 0));
        }
        return contexts;
    }

    public List<Context> loadContexts(String bucket, String key) {
        final List<Context> contexts = new ArrayList<Context>();
        try {
            final JSONArray array = new JSONArray(new String(get(bucket, key), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                contexts.add(new Context(o.getInt("blockId"), o.getInt("sliceId"), o.getBoolean("isUploadOver")));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return contexts;
    }
}
