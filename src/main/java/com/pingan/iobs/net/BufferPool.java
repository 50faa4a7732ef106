package com.pingan.iobs.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Keeps returned byte arrays, up to sizeLimit bytes in all, for reuse by the next reads. */
public final class BufferPool {
    /**
     * Array lengths are never negative, so the subtraction cannot overflow.
     */
    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int size;

    public BufferPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int len) {
        // The list is kept sorted by length, so the first fit is the smallest; the caller may get
        // an array longer than len.
        for (int i = 0; i < buffers.size(); i++) {
            final byte[] buf = buffers.get(i);
            if (buf.length >= len) {
                size -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // An array bigger than the whole limit is never kept.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        final int pos = Collections.binarySearch(buffers, buf, BY_SIZE);
        // binarySearch returns -(insertion point) - 1 when not found; inserting there keeps the
        // list sorted.
        buffers.add(pos < 0 ? -pos - 1 : pos, buf);
        size += buf.length;
        // Evicts the smallest arrays first until the total is within the limit.
        while (size > sizeLimit) {
            size -= buffers.remove(0).length;
        }
    }
}
