/*
 * Aggregates WebSocket frames into one message record. onStream adds each frame's consumed length
 * and count, and remembers its opcode and, for close frames, the close code. A control frame or a
 * frame with FIN set moves state to -1, which makes isFinished and isDone true; a non-final data
 * frame sets state 1. getResponseCode reports 0 for a normal 1000 close and the raw close code
 * otherwise.
 */
package com.ixreza.websocket;

import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferData;
import com.ixreza.transfer.TransferStream;

public final class ErrorEvent extends TransferData implements TransferCallback {

    private SslInfo lastFrame = null;
    private int opcode;
    private int closeCode;

    private ErrorEvent(boolean isRequest, long startTime, long endTime, int count, int dataSize) {
        super(startTime, endTime, 0, dataSize, (byte) 2);
    }

    public ErrorEvent(boolean isRequest, TransferStream frame) {
        this(isRequest, frame.getStartTime(), frame.getEndTime(), 0, frame.getState());
    }

    @Override
    public final boolean isDone() {
        return this.isFinished();
    }

    @Override
    public final boolean isFinished() {
        return this.getState() == -1;
    }

    @Override
    public final int getResult() {
        return 0;
    }

    @Override
    public final int getResponseCode() {
        return this.closeCode == 1000 ? 0 : this.closeCode;
    }

    @Override
    public final void onStream(TransferStream parser) {
        SslInfo frame = (SslInfo)parser;
        if(frame != null) {
            this.setEndTime(frame.getEndTime());
            // getHeaderLength includes the payload bytes read, so this adds the whole consumed
            // frame length.
            this.addDataSize(frame.getHeaderLength());
            this.addPackageCount(frame.getCount());
            boolean update = false;
            int opcode1 = frame.getOpcode();
            // isClosed is true for opcodes 8 and above, the control frames.
            if(frame.isClosed()) {//控制帧
                this.opcode = opcode1;
                if(this.opcode == 8) {//close帧
                    this.closeCode = frame.getCloseCode();
                }
                this.setStateAndRecord((byte) -1);
            } else {
                boolean fin = frame.getFin() != 0;
                if(fin) {
                    this.setStateAndRecord((byte) -1);
                    // Continuation frames carry opcode 0, so the message keeps the opcode and
                    // start time of its first frame.
                    if(opcode1 != 0) {
                        this.opcode = opcode1;
                        update = true;
                    }
                } else {
                    this.setStateAndRecord((byte)1);
                    if(opcode1 != 0) {
                        this.opcode = opcode1;
                        update = true;
                    }
                }

                if (update) {
                    this.setStartTime(frame.getStartTime());
                }
            }
            this.lastFrame = frame;
        }
    }

    public SslInfo getLastFrame() {
        return this.lastFrame;
    }

}
