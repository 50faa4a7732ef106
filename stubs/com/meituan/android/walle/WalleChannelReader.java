/*
 * Stand-in for Walle's WalleChannelReader (com.meituan.android.walle), which no registry here serves. Reads the
 * channel the way a Walle-packed APK carries it: a JSON {"channel": ...} in the APK Signing Block under id 0x71777777.
 * An APK without that block (or no APK at all, as under Robolectric) has no channel: null.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            byte[] block = channelBlock(apk);
            return block == null ? null : new JSONObject(new String(block, StandardCharsets.UTF_8)).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] channelBlock(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        int tail = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer end = read(apk, length - tail, tail);
        for (int i = tail - 22; i >= 0; i--) {
            if (end.getInt(i) != 0x06054b50) continue;                 // end of central directory
            long cdOffset = end.getInt(i + 16) & 0xFFFFFFFFL;
            ByteBuffer footer = read(apk, cdOffset - 24, 24);          // size of block, "APK Sig Block 42"
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) return null;
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, cdOffset - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) return value;
            }
            return null;
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
