package com.ixreza.base;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A growable byte buffer for the captured socket data: parsers append to it and read it back whole.
 */
public class DataSource2 {
    /**
     * Only the first size bytes are content; the rest is spare capacity.
     */
    private byte[] data;
    private int size;

    public DataSource2() {
        this.data = new byte[0];
    }

    public DataSource2(byte[] bytes) {
        // The input is cloned, so later changes to the caller's array don't show here.
        this.data = bytes == null ? new byte[0] : bytes.clone();
        this.size = this.data.length;
    }

    private void ensure(int extra) {
        if (this.size + extra > this.data.length) {
            // Capacity grows to at least double plus 16, which keeps byte-by-byte appends cheap.
            // From capacity 0, one byte grows it to 16; the 17th byte grows it to 48.
            this.data = Arrays.copyOf(this.data, Math.max(this.size + extra, this.data.length * 2 + 16));
        }
    }

    public final void append(byte[] bytes) {
        if (bytes != null) {
            append(bytes, bytes.length, 0);
        }
    }

    /** Appends count bytes of bytes starting at offset. */
    public final void append(byte[] bytes, int count, int offset) {
        // A null array or a non-positive count is ignored. A bad offset, or a count past the
        // source's end, throws from arraycopy.
        if (bytes == null || count <= 0) {
            return;
        }
        ensure(count);
        System.arraycopy(bytes, offset, this.data, this.size, count);
        this.size += count;
    }

    public final void append(byte b) {
        ensure(1);
        this.data[this.size++] = b;
    }

    public final void appendByte(byte b) {
        append(b);
    }

    /** Appends the first count bytes (the HTTP parser keeps a header read so far). */
    public final void appendBytes(byte[] bytes, int count) {
        if (bytes != null) {
            // The count is clipped to the array length, so asking for more than the array holds
            // appends the whole array.
            append(bytes, Math.min(count, bytes.length), 0);
        }
    }

    /** The content, or null while nothing was appended. */
    public final byte[] getBytes() {
        // Each call returns a fresh copy. An empty buffer gives null, not an empty array.
        return this.size == 0 ? null : toByteArray();
    }

    public final byte[] getData() {
        return getBytes();
    }

    public final byte[] toByteArray() {
        return Arrays.copyOf(this.data, this.size);
    }

    public final byte[] copyOfRange(int from, int to) {
        // to is clipped to the content size; a from above that clipped end throws.
        return Arrays.copyOfRange(this.data, from, Math.min(to, this.size));
    }

    public final String getString() {
        return new String(this.data, 0, this.size, Charset.forName("UTF-8"));
    }

    public final int size() {
        return this.size;
    }

    public final void reset() {
        // Keeps the allocated array for reuse; recycle also releases it.
        this.size = 0;
    }

    public final void recycle() {
        this.data = new byte[0];
        this.size = 0;
    }
}
