/*
 * Parses a single HTTP/2 frame incrementally from byte chunks, so a frame split across reads can
 * be rebuilt. write runs a byte-level state machine: three length bytes, one type byte, one flags
 * byte, four stream-id bytes, then the payload. The frame is complete when the state reaches 0.
 * Until then, write can be called again with more data and resumes where it stopped. The payload
 * is kept for inspection except for DATA frames, which are only counted. The flag and length
 * accessors read the stored header bytes, and the TransferStream methods expose the constructor's
 * id, times and frame count.
 */
package com.ixreza.http2;

import com.ixreza.transfer.TransferStream;
import com.ixreza.base.DataSource2;

public final class Http2FrameParser implements TransferStream {
    private int streamId;
    private long timestamp;
    private long windowSize;
    private byte type;
    private byte flags;
    private int frameCount;
    /**
     * Holds the three big-endian bytes of the 24-bit payload length, appended one byte per loop
     * step in state 1.
     */
    private DataSource2 lengthBytes;
    /**
     * Holds the four bytes that follow the flags byte, which getPackageCount decodes as the stream
     * id.
     */
    private DataSource2 dependencyBytes;
    private DataSource2 payload;
    /**
     * Counts payload bytes consumed across all write calls, including DATA bytes that are not
     * kept, so state 5 can resume in the middle of a payload.
     */
    private int payloadRead;
    /**
     * Parse position: 1 length, 2 type, 3 flags, 4 id bytes, 5 payload, 0 frame complete.
     */
    private byte state;

    public Http2FrameParser(long timestamp, long windowSize, int frameCount, int streamId) {
        this.state = (byte) 1;
        this.streamId = streamId;
        this.timestamp = timestamp;
        this.windowSize = windowSize;
        this.frameCount = frameCount;
    }

    public final byte getType() {
        return type;
    }

    public final int getLength() {
        // Reports 0 until all three length bytes are in; for example, bytes 0x00 0x01 0x02 give
        // 65536*0 + 256*1 + 2 = 258.
        if (lengthBytes == null || lengthBytes.getBytes().length != 3) {
            return 0;
        }
        byte[] bytes = lengthBytes.getBytes();
        return ((((bytes[0] & 255) << 16) | ((bytes[1] & 255) << 8)) | (bytes[2] & 255));
    }

    public final int getPadLength() {
        // Reads the first payload byte as unsigned; because DATA payloads are never stored, this
        // gives 0 for type 0 frames.
        return payload != null ? payload.getBytes()[0] & 255 : 0;
    }

    public final boolean isEndStream() {
        return hasFlag((byte) 1);
    }

    public final boolean hasEndHeaders() {
        return hasFlag((byte) 4);
    }

    public final boolean hasEndStreamFlag() {
        return hasFlag((byte) 1);
    }

    public final boolean isPadded() {
        return hasFlag((byte) 8);
    }

    public final boolean hasPriority() {
        return hasFlag((byte) 32);
    }

    private boolean hasFlag(byte flag) {
        // True only when every bit of flag is also set in flags.
        return flag == (this.flags & flag);
    }

    @Override
    public final int write(int offset, byte[] data) {
        int length = data.length;
        int position = offset;
        // Stops at the end of data or once the frame is complete, so bytes belonging to the next
        // frame are left unread and the returned position marks where it starts; if data runs out
        // first, the state is kept for the next call.
        while (position < length && !isReady()) {
            int consumed;
            switch (this.state) {
                case (byte) 1:
                    byte lengthByte = data[position];
                    if (this.lengthBytes == null) {
                        this.lengthBytes = new DataSource2();
                    }
                    if (this.lengthBytes.getBytes() == null || this.lengthBytes.getBytes().length < 3) {
                        this.lengthBytes.append(lengthByte);
                    }
                    if (this.lengthBytes.getBytes().length >= 3) {
                        this.state = (byte) 2;
                    }
                    consumed = 1;
                    break;
                case (byte) 2:
                    this.type = (byte) data[position];
                    this.state = (byte) 3;
                    consumed = 1;
                    break;
                case (byte) 3:
                    this.flags = (byte) data[position];
                    this.state = (byte) 4;
                    consumed = 1;
                    break;
                case (byte) 4:
                    byte idByte = data[position];
                    if (this.dependencyBytes == null) {
                        this.dependencyBytes = new DataSource2();
                    }
                    if (this.dependencyBytes.getBytes() == null || this.dependencyBytes.getBytes().length < 4) {
                        this.dependencyBytes.append(idByte);
                    }
                    if (this.dependencyBytes.getBytes().length >= 4) {
                        this.state = (byte) 5;
                        // A frame with zero payload length is complete after its 9 header bytes
                        // and never enters the payload state.
                        if (getLength() == 0) {
                            this.state = (byte) 0;
                        }
                    }
                    consumed = 1;
                    break;
                case (byte) 5:
                    // Takes only the part of the payload still owed; for example, with length 100,
                    // 40 already read and 30 bytes left in data, all 30 are consumed, the state
                    // stays 5, and the next call is owed 30 more.
                    consumed = getLength() - this.payloadRead;
                    int remaining = data.length - position;
                    if (consumed <= remaining) {
                        appendPayload(position, consumed, data);
                        this.payloadRead += consumed;
                        this.state = (byte) 0;
                        break;
                    } else {
                        consumed = remaining;
                        appendPayload(position, consumed, data);
                        this.payloadRead += consumed;
                        break;
                    }
                default:
                    consumed = 0;
                    break;
            }
            position += consumed;
        }
        return position;
    }

    private void appendPayload(int offset, int count, byte[] data) {
        // DATA frames (type 0) are only counted, their payload is not kept
        boolean keepPayload = this.type != 0;
        if (keepPayload) {
            if (this.payload == null) {
                this.payload = new DataSource2();
            }
            this.payload.append(data, count, offset);
        }
    }

    public final int getFrameLength() {
        // Returns how many frame bytes have been consumed so far: 9 header bytes plus the payload
        // once complete, or the partial count in each earlier state, so 3 in state 2 and 4 in
        // state 3.
        switch (this.state) {
            case (byte) 0:
                return getLength() + 9;
            case (byte) 1:
                return this.lengthBytes != null ? this.lengthBytes.size() : 0;
            case (byte) 2:
                return 3;
            case (byte) 3:
                return 4;
            case (byte) 4:
                return this.dependencyBytes == null ? 5 : this.dependencyBytes.size() + 5;
            case (byte) 5:
                return this.payloadRead + 9;
            default:
                return 0;
        }
    }

    @Override
    public final int getState() {
        return this.streamId;
    }

    @Override
    public final long getEndTime() {
        return this.timestamp;
    }

    @Override
    public final long getStartTime() {
        return this.windowSize;
    }

    @Override
    public final void setTime(long time) {
        this.windowSize = time;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    @Override
    public final void setState(int value) {
        this.frameCount++;
    }

    public final DataSource2 getPayload() {
        return this.payload;
    }

    @Override
    public final boolean isClosed() {
        // frame types 2..8
        return this.type > 1 && (this.type & 255) < 9;
    }

    @Override
    public final boolean isReady() {
        return this.state == (byte) 0;
    }

    @Override
    public final int getPackageCount() {
        if (this.dependencyBytes == null || this.dependencyBytes.getBytes().length != 4) {
            return -1;
        }
        byte[] bytes = this.dependencyBytes.getBytes();
        // Shifting left by 25 drops the top bit of the first byte, and the arithmetic shift right
        // puts the remaining bits back in place. For example, 0x80 0x00 0x00 0x01 gives 1. If the
        // first byte has bit 6 set, the sign extends and the method returns -2.
        int value = ((((((bytes[0] & 255) << 25) >> 1) | ((bytes[1] & 255) << 16)) | ((bytes[2] & 255) << 8)) | (bytes[3] & 255));
        if (value < 0) {
            return -2;
        }
        return value;
    }
}
