/*
 * Collects the frames of a single HTTP/2 stream, handed in one at a time through onStream, and
 * tracks the stream's progress as a state byte. Header fragments from HEADERS, PUSH_PROMISE and
 * CONTINUATION frames are stripped of padding and prefix fields and joined into one header block.
 * Once an END_HEADERS frame arrives, the block is decoded with the HpackDecoder passed in. The
 * decoded fields supply the status code, the URL parts and a CRLF-separated header text. SETTINGS
 * frames write values into the decoder's pending settings, and RST_STREAM and GOAWAY error codes
 * can replace the status code.
 */
package com.ixreza.http2;

import com.ixreza.activity.ActivityHandler;
import okhttp3.internal.http2.Header;
import com.ixreza.hpack.HpackDecoder;
import com.ixreza.hpack.Http2Settings;
import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferData;
import com.ixreza.transfer.TransferStream;
import com.ixreza.base.DataSource2;
import com.ixreza.netdata.HeaderUtil;

import java.util.ArrayList;
import java.util.List;

public final class Http2Stream extends TransferData implements TransferCallback {
    private HpackDecoder decoder;
    private String headers;
    /**
     * Raw header block fragments waiting for decoding; it is reset to null only after a successful
     * decode.
     */
    private DataSource2 headerBlock;
    /**
     * Header-bearing frames in arrival order; parseHeaders reads only the last one.
     */
    private List<Http2FrameParser> frames = new ArrayList();
    private int streamId;
    /**
     * Sum of header payload lengths after padding is removed, from HEADERS and PUSH_PROMISE
     * frames.
     */
    private int dataLength;
    /**
     * Sum of DATA payload lengths after padding is removed.
     */
    private int receivedBytes;
    private String scheme = null;
    private String authority = null;
    private String path = null;
    private int statusCode;

    public Http2Stream(boolean flag, HpackDecoder decoder, long startTime, long endTime, int packageCount, int streamId) {
        super(startTime, endTime, 0, 0, packageCount, (byte) 3);
        this.streamId = streamId;
        this.decoder = decoder;
    }

    @Override
    public final int getResult() {
        return this.streamId;
    }

    @Override
    public final boolean isFinished() {
        // A state of 5 or above means the stream ended or, at 6, was reset.
        return getState() == (byte) -1 || getState() >= (byte) 5;
    }

    @Override
    public final String getBody() {
        // Returns the decoded header fields as text, one per line, rather than any DATA content.
        return headers;
    }

    @Override
    public final int getResponseCode() {
        return statusCode;
    }

    public final String getUrl() {
        String url = null;
        if (!(this.scheme == null || this.authority == null)) {
            String schemeValue = this.scheme;
            String prefix = this.scheme;
            if (!schemeValue.endsWith("://")) {
                prefix = prefix + "://";
            }
            url = prefix + this.authority;
        }
        if (this.path != null) {
            if (url == null) {
                url = this.path;
            } else {
                if (!url.endsWith("/")) {
                    if (!this.path.startsWith("/")) {
                        url = url + "/";
                    }
                }
                url = url + this.path;
            }
        }
        return url;
    }

    @Override
    public final void onStream(TransferStream transferStream) {
        // padded frames start with the pad length byte
        int offset = 1;
        Http2FrameParser frame = (Http2FrameParser) transferStream;
        // The end time is taken from the frame's getStartTime value, and the byte size is the
        // count of frame bytes consumed so far.
        setEndTime(frame.getStartTime());
        addDataSize(frame.getFrameLength());
        addPackageCount(frame.getFrameCount());
        boolean padded;
        int length;
        switch (frame.getType() & 255) {
            case 0:
                ActivityHandler.logNetInfo("http2 TYPE_DATA");
                if (getState() >= (byte) 5) {
                    ActivityHandler.logNetError("h2stream may error, after PARSE_H2_ENDSTREAM should not has PARSE_H2_DATA !!!");
                } else {
                    setStateAndRecord((byte) 4);
                }
                // Padding removal: the pad-length byte and the padding both come off the length,
                // so length 10 with pad length 3 leaves 6. Since the parser keeps no DATA payload,
                // getPadLength gives 0 here and only the pad-length byte is subtracted.
                length = frame.getLength();
                if (frame.isPadded()) {
                    int padding = frame.getPadLength();
                    // A pad length that is not smaller than the frame length leaves no room for
                    // data, so the frame counts as zero bytes.
                    if (padding >= 0 && padding < length) {
                        padding++;
                        length -= padding;
                    } else {
                        ActivityHandler.logNetError("error h2Frame! paddedlength is out of range.");
                        length = 0;
                    }
                }
                this.receivedBytes += length;
                if (frame.hasEndStreamFlag()) {
                    // END_STREAM moves the stream to state 5, after which isFinished is true.
                    setStateAndRecord((byte) 5);
                    return;
                }
                return;
            case 1:
                ActivityHandler.logNetInfo("http2 TYPE_HEADERS");
                if (getState() >= (byte) 3) {
                    ActivityHandler.logNetError("h2stream may error, after PARSE_H2_END_HEADERS should not has TYPE_HEADERS !!!");
                } else {
                    setStateAndRecord((byte) 1);
                }
                length = frame.getLength();
                padded = frame.isPadded();
                if (padded) {
                    int padding = frame.getPadLength();
                    if (padding >= 0 && padding < length) {
                        padding++;
                        length -= padding;
                    } else {
                        ActivityHandler.logNetError("error h2Frame! paddedlength is out of range.");
                        length = 0;
                    }
                }
                // For example, a padded frame with priority, length 20 and pad length 2 leaves 17,
                // so 12 block bytes are copied starting at payload index 6.
                this.dataLength += length;
                if (frame.getPayload() != null) {
                    // With the priority flag, the stream dependency and weight (5 bytes) come
                    // before the header block.
                    int priority = frame.hasPriority() ? 5 : 0;
                    appendHeaderBlock(frame.getPayload().getBytes(), length - priority, (!padded ? 0 : offset) + priority);
                }
                if (frame.hasEndHeaders()) {
                    // When both flags are present, the state is set to 3 before 5, so the stream
                    // still ends at 5.
                    setStateAndRecord((byte) 3);
                }
                if (frame.hasEndStreamFlag()) {
                    setStateAndRecord((byte) 5);
                }
                // The frame must be added before parseHeaders, which checks END_HEADERS on the
                // last stored frame.
                this.frames.add(frame);
                parseHeaders();
                return;
            case 2:
                ActivityHandler.logNetInfo("http2 TYPE_PRIORITY");
                return;
            case 3:
                ActivityHandler.logNetInfo("http2 TYPE_RST_STREAM");
                // State 6 is at least 5, so a reset stream counts as finished even when its error
                // code cannot be read.
                setStateAndRecord((byte) 6);
                byte[] errorCodeBytes = frame.getPayload().getBytes();
                if (errorCodeBytes == null || errorCodeBytes.length != 4) {
                    ActivityHandler.logNetError("http2 TYPE_RST_STREAM error code illegal! errorCodeBytes:"
                            + (errorCodeBytes == null ? null : Integer.valueOf(errorCodeBytes.length)));
                    return;
                }
                long errorCode = HeaderUtil.toLong(errorCodeBytes);
                // A non-zero error code replaces any status code already taken from the :status
                // header.
                if (errorCode != 0) {
                    this.statusCode = (int) errorCode;
                }
                ActivityHandler.logNetInfo("http2 parsed RST_STREAM streamId:" + this.streamId + ", error code:" + errorCode);
                return;
            case 4:
                ActivityHandler.logNetInfo("http2 TYPE_SETTINGS");

                DataSource2 payload = frame.getPayload();

                // For a SETTINGS frame, flag bit 1 is the acknowledgement; the padded variable is
                // reused here to hold it.
                if (frame.isEndStream()) {
                    padded = true;
                } else {
                    padded = false;
                }
                // Settings that are not an acknowledgement are only stored as pending values.
                if (!padded) {
                    applySettings(frame.getPayload());
                    return;
                }
                // An acknowledgement that carries a payload is ignored.
                if (!(payload == null || payload.getBytes() == null || payload.getBytes().length <= 0)) {
                    return;
                }
                // An empty acknowledgement promotes four pending values to active; max frame size
                // and max header list size stay pending.
                Http2Settings settings = this.decoder.getSettings();
                settings.headerTableSize = settings.pendingHeaderTableSize;
                settings.enablePush = settings.pendingEnablePush;
                settings.maxConcurrentStreams = settings.pendingMaxConcurrentStreams;
                settings.initialWindowSize = settings.pendingInitialWindowSize;
                return;
            case 5:
                ActivityHandler.logNetInfo("http2 TYPE_PUSH_PROMISE");
                if (getState() >= (byte) 3) {
                    ActivityHandler.logNetError("h2stream may error, after PARSE_H2_END_HEADERS should not has TYPE_PUSH_PROMISE !!!");
                } else {
                    setStateAndRecord((byte) 1);
                }
                length = frame.getLength();
                padded = frame.isPadded();
                if (padded) {
                    int padding = frame.getPadLength();
                    if (padding >= 0 && padding < length) {
                        padding++;
                        length -= padding;
                    } else {
                        ActivityHandler.logNetError("error h2Frame! paddedlength is out of range.");
                        length = 0;
                    }
                }
                this.dataLength += length;
                if (frame.getPayload() != null) {
                    // The promised stream id (4 bytes) comes before the header block.
                    appendHeaderBlock(frame.getPayload().getBytes(), length - 4, (!padded ? 0 : offset) + 4);
                }
                if (frame.hasEndHeaders()) {
                    setStateAndRecord((byte) 3);
                }
                if (frame.hasEndStreamFlag()) {
                    setStateAndRecord((byte) 5);
                }
                this.frames.add(frame);
                parseHeaders();
                return;
            case 6:
                ActivityHandler.logNetInfo("http2 TYPE_PING");
                return;
            case 7:
                ActivityHandler.logNetInfo("http2 TYPE_GOAWAY");
                // The error code sits after the 4-byte last-stream-id, so at least 8 payload bytes
                // are required.
                if (frame.getLength() >= 4 && frame.getLength() - 4 >= 4) {
                    byte[] goAwayCodeBytes = frame.getPayload().copyOfRange(4, 8);
                    if (goAwayCodeBytes == null || goAwayCodeBytes.length != 4) {
                        ActivityHandler.logNetError("http2 TYPE_GOAWAY error code illegal! errorCodeBytes:"
                                + (goAwayCodeBytes == null ? null : Integer.valueOf(goAwayCodeBytes.length)));
                        return;
                    }
                    long goAwayCode = HeaderUtil.toLong(goAwayCodeBytes);
                    if (goAwayCode != 0) {
                        this.statusCode = (int) goAwayCode;
                    }
                }
                return;
            case 8:
                ActivityHandler.logNetInfo("http2 TYPE_WINDOW_UPDATE");
                return;
            case 9:
                ActivityHandler.logNetInfo("http2 TYPE_CONTINUATION");
                if (getState() >= (byte) 3) {
                    ActivityHandler.logNetError("h2stream may error, after PARSE_H2_END_HEADERS should not has PARSE_H2_CONTINUATION !!!");
                } else {
                    setStateAndRecord((byte) 2);
                }
                // CONTINUATION frames carry neither padding nor prefix fields, so the whole
                // payload is appended from index 0.
                appendHeaderBlock(frame.getPayload().getBytes(), frame.getLength(), 0);
                if (frame.hasEndHeaders()) {
                    setStateAndRecord((byte) 3);
                }
                this.frames.add(frame);
                parseHeaders();
                return;
            case 10:
                ActivityHandler.logNetInfo("http2 TYPE_ALTSVC");
                return;
            case 11:
                ActivityHandler.logNetInfo("http2 TYPE_BLOCKED");
                return;
            default:
                ActivityHandler.logNetInfo("http2 TYPE_UNKNOW!!!");
                return;
        }
    }

    private void parseHeaders() {
        HpackDecoder hpackDecoder = this.decoder;
        // Decodes each header block once its END_HEADERS frame is in, trailers included, so the
        // shared decoder's dynamic table stays in step.
        if (getState() >= (byte) 3 && this.frames.get(this.frames.size() - 1).hasEndHeaders() && hpackDecoder != null) {
            List<Header> headerList;
            try {
                // If the decoder throws, the failure is logged and handled below the same way as
                // an empty result.
                headerList = hpackDecoder.decodeHeaders(this.headerBlock.getBytes());
            } catch (Exception e) {
                ActivityHandler.logNetError("http2 parsed headers exception, header:" + (this.headerBlock == null ? null : this.headerBlock.getBytes() == null ? null : new String(this.headerBlock.getBytes())) + "\ndetail exception:" + e);
                e.printStackTrace();
                headerList = null;
            }
            // On empty or failed decoding, the block is kept, so the next complete block retries it.
            if (headerList == null || headerList.isEmpty()) {
                ActivityHandler.logNetError("http2 parsed headers is empty!!! header:" + (this.headerBlock != null && this.headerBlock.getBytes() != null ? new String(this.headerBlock.getBytes()) : null));
                return;
            }
            // Cleared only after a successful decode, so the next header block starts from an
            // empty buffer.
            this.headerBlock = null;
            for (Header field : headerList) {
                if (Header.RESPONSE_STATUS.equals(field.name)) {
                    try {
                        // If UTF-8 parsing fails, a second parse is tried on the value's toString;
                        // if that also fails, the status code keeps its previous value.
                        this.statusCode = Integer.parseInt(field.value.utf8());
                    } catch (Exception e) {
                        ActivityHandler.logNetError("http2 parsing header(:status),header.value.utf8() Exception:" + e + ",value:" + field.value.utf8());
                        try {
                            this.statusCode = Integer.parseInt(field.value.toString());
                        } catch (Exception e2) {
                            ActivityHandler.logNetError("http2 parsing header(:status), header.value.toString() Exception:" + e2 + ",value:" + field.value.toString());
                        }
                    }
                } else if (Header.TARGET_METHOD.equals(field.name)) {
                    field.value.utf8();
                } else if (Header.TARGET_SCHEME.equals(field.name)) {
                    this.scheme = field.value.utf8();
                } else if (Header.TARGET_AUTHORITY.equals(field.name)) {
                    this.authority = field.value.utf8();
                } else if (Header.TARGET_PATH.equals(field.name)) {
                    this.path = field.value.utf8();
                }
                // Fields from later header blocks, such as trailers, are appended to the same text
                // instead of replacing it.
                if (this.headers == null) {
                    this.headers = field.toString() + "\r\n";
                } else {
                    this.headers += field.toString() + "\r\n";
                }
            }
            ActivityHandler.logNetInfo("http2 parsed header:" + this.headers);
        }
    }

    /**
     * Copies count bytes starting at offset into the lazily created buffer, so fragments from
     * several frames end up joined in arrival order.
     */
    private void appendHeaderBlock(byte[] data, int count, int offset) {
        if (this.headerBlock == null) {
            this.headerBlock = new DataSource2();
        }
        this.headerBlock.append(data, count, offset);
    }

    private void applySettings(DataSource2 settingsPayload) {
        if (settingsPayload != null) {
            byte[] bytes = settingsPayload.getBytes();
            // A payload that is empty or not a whole multiple of 6 bytes is ignored entirely; for
            // example, 12 bytes hold two settings.
            if (bytes != null && bytes.length > 0 && bytes.length % 6 == 0) {
                int i = 0;
                // each setting: 2-byte identifier followed by a 4-byte value
                while (i < bytes.length) {
                    short identifier = HeaderUtil.toShort(new byte[]{bytes[i], bytes[i + 1]});
                    int value = HeaderUtil.toInt(new byte[]{bytes[i + 2], bytes[i + 3], bytes[i + 4], bytes[i + 5]});
                    Http2Settings settings = this.decoder.getSettings();
                    // Identifiers 1 to 6 fill the matching pending field, and unknown identifiers
                    // are skipped.
                    switch (identifier) {
                        case (short) 1:
                            settings.pendingHeaderTableSize = value;
                            break;
                        case (short) 2:
                            settings.pendingEnablePush = value;
                            break;
                        case (short) 3:
                            settings.pendingMaxConcurrentStreams = value;
                            break;
                        case (short) 4:
                            settings.pendingInitialWindowSize = value;
                            break;
                        case (short) 5:
                            settings.pendingMaxFrameSize = value;
                            break;
                        case (short) 6:
                            settings.pendingMaxHeaderListSize = value;
                            break;
                        default:
                            break;
                    }
                    i += 6;
                }
            }
        }
    }

    @Override
    public final boolean isDone() {
        return isFinished();
    }

    public final int getStatusCode() {
        return this.statusCode;
    }
}
