/*
 * Tests whether a byte array contains the fixed 24-byte PREFACE sequence anywhere in it, not only
 * at its start. isPreface hands the arrays to containsBytes, which rejects null or empty input and
 * then runs a first-byte-then-rest search in indexOf. Any exception during the search is logged
 * and treated as no match.
 */
package com.ixreza.http2;

import com.ixreza.log.LogManager;

public final class Http2Preface {
    private static final byte[] PREFACE = {(byte) 80, (byte) 82, (byte) 73, (byte) 32, (byte) 42, (byte) 32, (byte) 72, (byte) 84, (byte) 84, (byte) 80, (byte) 47, (byte) 50, (byte) 46, (byte) 48, (byte) 13, (byte) 10, (byte) 13, (byte) 10, (byte) 83, (byte) 77, (byte) 13, (byte) 10, (byte) 13, (byte) 10};

    public final static boolean isPreface(byte[] array) {
        return containsBytes(array, PREFACE);
    }

    private static boolean containsBytes(byte[] source, byte[] target) {
        if (source == null || source.length == 0 || target == null || target.length == 0) {
            return false;
        }

        try {
            int sourceLength = source.length;
            int targetLength = target.length;
            // Searches the whole source from index 0, so a match at any position counts.
            int index = indexOf(source, 0, sourceLength, target, 0, targetLength, 0);
            return index >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogger().error("get target array index in source array exception", e);
            return false;
        }
    }

    private static int indexOf(byte[] source, int sourceOffset, int sourceCount, byte[] target, int targetOffset, int targetCount, int fromIndex) {
        if (sourceOffset >= sourceCount) {
            return targetCount == 0 ? 0 : -1;
        }
        if (targetCount == 0) {
            return sourceOffset;
        }
        byte first = target[targetOffset];
        // max is the last start index where the whole target still fits; for example, a 30-byte
        // source and a 24-byte target give start indexes 0 to 6, and a source shorter than the
        // target makes max negative, so the loop never runs and -1 is returned.
        int max = sourceOffset + (sourceCount - targetCount);
        for (int i = sourceOffset + fromIndex; i <= max; i++) {
            if (source[i] != first) {
                // Skips ahead to the next position holding the target's first byte before any full
                // comparison is tried.
                do {
                    i++;
                    if (i > max) {
                        break;
                    }
                } while (source[i] != first);
            }
            if (i <= max) {
                int j = i + 1;
                // end is one past the last source index the match must cover, so the match
                // succeeds only when j advances through all remaining target bytes.
                int end = j + targetCount - 1;
                for (int k = targetOffset + 1; j < end && source[j] == target[k]; k++) {
                    j++;
                }
                if (j == end) {
                    return i - sourceOffset;
                }
            }
        }
        return -1;
    }
}
