/*
 * Static helpers for byte-order swapping, bounds checking, byte-range comparison and rethrowing
 * any Throwable without declaring it; the only state is the shared UTF_8 charset constant.
 */
package com.pingan.ai.bytes;

import java.nio.charset.Charset;

final class ByteUtils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static int reverseInt(int i) {
        // Swaps the four bytes, e.g. 0x12345678 becomes 0x78563412; the unsigned shift keeps the
        // high byte from sign-extending into the result.
        return (i & 0xFF000000) >>> 24
                | (i & 0x00FF0000) >>> 8
                | (i & 0x0000FF00) << 8
                | (i & 0x000000FF) << 24;
    }

    public static short reverseShort(short s) {
        // Masking to 16 bits first drops sign extension, so 0x1234 becomes 0x3412.
        int i = s & 0xFFFF;
        return (short) (((i & 0x00FF) << 8) | ((i & 0xFF00) >>> 8));
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either one is; comparing byteCount with size
        // - offset avoids adding the two, e.g. size 10, offset 4, byteCount 7 throws because only
        // 6 bytes remain.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }

    /**
     * Throws {@code throwable} without the caller having to declare it,
     * even when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    public static void throwUnchecked(Throwable throwable) {
        ByteUtils.<Error>sneakyThrow(throwable);
    }

    /**
     * T is inferred as Error at the call site and the erased cast does no runtime check, so a
     * checked exception passes through without a throws clause.
     */
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
