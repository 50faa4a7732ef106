/*
 * Incremental parser for one WebSocket frame, fed byte arrays through write by StreamParser. The
 * state field walks 1 (first header byte), 2 (length byte), 3 (extended length), 4 (mask key), 5
 * (payload) and 0 (done), and a frame may arrive split across any number of write calls. Payload
 * bytes are only counted, except for close frames, whose payload is kept so getCloseCode can read
 * the status code.
 */
package com.ixreza.websocket;

import com.ixreza.base.DataSource2;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.transfer.TransferStream;

public final class SslInfo implements TransferStream {

    /**
     * Incremented by setState; ErrorEvent adds it as the package count.
     */
    private int count;
    private long startTime;
    private long endTime;
    /**
     * Returned by getState.
     */
    private int type;
    private byte state = 1;
    private byte header;
    private byte lenByte;
    private long payloadLen;
    /**
     * Number of extended length bytes expected, 2 or 8.
     */
    private int count1 = 0;
    private DataSource2 extLenBuf;
    private DataSource2 maskKeyBuf;
    private long payloadRead;
    private DataSource2 payloadBuf;

    public SslInfo() {

    }

    public SslInfo(int type, long startTime, long endTime, int count) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
    }

    /**
     * Opcode 8 is close; 9 and 10 are ping and pong.
     */
    @Override
    public final boolean isClosed() {
        int op = getOpcode();
        return op >= 8;
    }

    /**
     * Consumes bytes from offset until the frame is ready or the data ends, and returns the index
     * of the first unconsumed byte, which StreamParser uses to find leftovers; null data returns
     * 0. Header states take one byte per step, while the payload state takes as many bytes as
     * belong to the frame.
     */
    @Override
    public final int write(int offset, byte[] data) {
        int result = 0;
        if (data != null) {
            int dataLen = data.length;
            int count;
            for (; offset < dataLen && !isReady(); offset += count) {
                switch (this.state) {
                    case 1:// 解析头部第一个字节.
                        this.header = data[offset];
                        this.state = 2;
                        count = 1;
                        break;
                    case 2: {// 解析头部第二个字节.
                        this.lenByte = data[offset];
                        // The low 7 bits give the length directly for 0 to 125; 126 and 127
                        // announce 2 or 8 extended length bytes.
                        int lenStart = this.lenByte & 0x7f;
                        if (lenStart == 126) {// 126值是占2个字节.
                            this.count1 = 2;// 位数;
                            this.state = 3;
                        } else if (lenStart == 127) {// 127值是占8个字节（因为long型)
                            this.count1 = 8;// 位数;
                            this.state = 3;
                        } else {
                            if (lenStart < 126) {
                                this.payloadLen = lenStart;
                            } else {
                                ActivityHandler.logNetError(lenStart + " is error PayloadLen,web socket frame parse fail!!!");
                            }

                            // A masked frame reads its 4-byte key next even when the length is 0;
                            // an unmasked empty frame finishes here.
                            if (this.isMasked()) {
                                this.state = 4;
                            } else if (lenStart == 0) {
                                this.state = 0;
                            } else {
                                this.state = 5;
                            }
                        }
                        count = 1;
                        break;
                    }
                    case 3: {// 解析可变长，根据count1计算。
                        byte value = data[offset];
                        if (this.extLenBuf == null) {
                            this.extLenBuf = new DataSource2();
                        }

                        this.extLenBuf.append(value);
                        // Big-endian: the two bytes 0x01 0x00 make payloadLen 256.
                        if (this.extLenBuf.size() >= this.count1) {
                            this.payloadLen = bytesToLong(this.extLenBuf.toByteArray());
                            if (this.isMasked()) {
                                this.state = 4;
                            } else {
                                this.state = 5;
                            }
                        }
                        count = 1;
                        break;
                    }
                    case 4: {// 解析maskKey, 占4个字节;
                        byte value = data[offset];
                        if (this.maskKeyBuf == null) {
                            this.maskKeyBuf = new DataSource2();
                        }

                        this.maskKeyBuf.append(value);
                        // A masked frame of length 0 completes right after its key.
                        if (this.maskKeyBuf.size() >= 4) {
                            if (this.payloadLen > 0L) {
                                this.state = 5;
                            } else {
                                this.state = 0;
                            }
                        }
                        count = 1;
                        break;
                    }
                    case 5:// 解析负载数据.
                        if (data != null && data.length > offset) {
                            count = data.length - offset;
                            long remaining = this.payloadLen - this.payloadRead;
                            // Only the rest of this frame is taken. For example, payloadLen 10
                            // with 4 already read and 8 bytes available consumes 6, leaving the
                            // offset at the next frame.
                            if (remaining <= count) {
                                this.payloadRead += remaining;
                                this.state = 0;
                                this.appendPayload(offset, (int) remaining, data);
                                count = (int) remaining;
                                break;
                            }
                            // The whole rest of the array belongs to this frame, and state stays 5
                            // for the next write.
                            this.appendPayload(offset, count, data);
                            this.payloadRead += count;
                            break;
                        }
                        count = 0;
                        break;
                    // State 0 never reaches this switch, because isReady ends the loop first.
                    default:
                        count = 0;
                        break;
                }
            }
            result = offset;
        }
        return result;
    }

    /**
     * Only close-frame payload is stored; other opcodes are counted through payloadRead but not
     * kept.
     */
    private void appendPayload(int offset, int length, byte[] data) {
        int opcode = getOpcode();
        boolean isClose = opcode == 8;
        if (isClose) {
            if (this.payloadBuf == null) {
                this.payloadBuf = new DataSource2();
            }
            this.payloadBuf.append(data, length, offset);
        }
    }

    /**
     * Returns the frame bytes consumed so far: 2 header bytes, plus extended length and mask key
     * bytes, plus payloadRead. A masked frame with length code 126 and 300 payload bytes gives
     * 2+2+4+300 = 308. States 1 to 4 give the partial header count.
     */
    public final int getHeaderLength() {
        long length = 2L;
        switch (this.state) {
            case 0:
            case 5:
                if (this.extLenBuf != null) {
                    length = 2L + this.extLenBuf.size();
                }
                if (this.maskKeyBuf != null) {
                    length += (long) this.maskKeyBuf.size();
                }
                length += this.payloadRead;
                break;
            case 1:
                length = 0L;
                break;
            case 2:
                length = 1L;
                break;
            case 3:
                if (this.extLenBuf != null) {
                    length = 2L + this.extLenBuf.size();
                }
                break;
            case 4:
                if (this.extLenBuf != null) {
                    length = 2L + this.extLenBuf.size();
                }
                if (this.maskKeyBuf != null) {
                    length += (long) this.maskKeyBuf.size();
                }
                break;
            default:
                length = 0L;
                break;
        }

        return (int) length;
    }

    /**
     * The mask flag is the top bit of the second header byte.
     */
    private boolean isMasked() {
        return (this.lenByte & 128) == 128;
    }


    /**
     * Big-endian: each byte is shifted left by 8 times its distance from the end, so
     * {0x00,0x00,0x01,0x02} gives 258.
     */
    private static long bytesToLong(byte[] bytes) {
        long value = 0L;
        if (bytes != null) {
            int remaining = bytes.length;
            for (byte b : bytes) {
                if (remaining > 1) {
                    value |= ((long) (b & 0xff)) << (remaining - 1 << 3);
                } else if (remaining == 1) {
                    value |= (long) (b & 0xff);
                }
                remaining--;
            }
        }

        return value;
    }

    /** A close frame that doesn't carry the normal closure code 1000. */
    public final boolean isFailed() {
        // Also true when getCloseCode reports 1005 or 1006 for a short or missing payload, or 0
        // for an out-of-range code.
        return getOpcode() == 8 && getCloseCode() != 1000;
    }

    /**
     * 128 when the FIN bit is set, 0 otherwise.
     */
    public final int getFin() {
        return this.header & 128;
    }

    /**
     * The low four bits of the first header byte.
     */
    public final int getOpcode() {
        return this.header & 15;
    }


    /**
     * Reads the first two payload bytes big-endian, so 0x03 0xE8 gives 1000. No stored payload
     * gives 1006, and a single byte gives 1005. Codes 1000 to 4999 are returned, with reserved
     * ones only logged; anything else becomes 0, as does every frame that is not a close frame.
     */
    public final int getCloseCode() {
        int code;
        if (this.getOpcode() == 8) {
            if (payloadBuf != null && payloadBuf.size() != 0) {
                int len = payloadBuf.size();
                if (len < 2) {//异常，没有完整的有效数据
                    code = 1005;
                    ActivityHandler.logNetError("websocket close frame, is not full payload data!");
                } else {
                    byte[] closeCode = payloadBuf.toByteArray();
                    code = (closeCode[0] & 255) << 8 | closeCode[1] & 255;
                    if (len > 2) {
                        ActivityHandler.logNetError("websocket close frame, statueCode:" + code + ". info:" + new String(closeCode));
                    }
                    boolean valid = false;
                    if (code >= 1000 && code < 5000) {//头两个字节必须是2进制整数，并且代表1000或以上小于5000的数字.
                        if(code < 1004 || code > 1006) {
                            if(code < 1012 || code > 2999) {
                                valid = true;
                            } else {
                                ActivityHandler.logNetInfo("Code " + code + " is reserved and may not be used.");
                                valid = true;
                            }
                        } else {
                            ActivityHandler.logNetInfo("Code " + code + " is reserved and may not be used.");
                            valid = true;
                        }
                    } else {
                        ActivityHandler.logNetError("Code must be in range [1000,5000): " + code);
                    }

                    if(!valid) {
                        code = 0;
                    }
                }
            } else {
                code = 1006;
            }
        } else {
            code = 0;
        }

        return code;
    }

    @Override
    public final long getStartTime() {
        return this.startTime;
    }

    @Override
    public final void setTime(long time) {
        this.endTime = time;
    }

    @Override
    public final long getEndTime() {
        return this.endTime;
    }

    /**
     * Returns the type given at construction, not the parse state.
     */
    @Override
    public final int getState() {
        return this.type;
    }

    /**
     * Increments count whatever the argument; StreamParser calls it on each parse after the
     * handler's first.
     */
    @Override
    public final void setState(int type) {
        this.count++;
    }

    /**
     * True once state reaches 0, which stops write and makes StreamParser start a new frame for
     * further bytes.
     */
    @Override
    public final boolean isReady() {
        return this.state == 0;
    }

    @Override
    public final int getPackageCount() {
        return 0;
    }

    public final int getCount() {
        return this.count;
    }
}
