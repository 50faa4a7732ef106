package com.ixreza.base;

import com.ixreza.transfer.TransferData;

/**
 * A parser of one socket session's data: request and response bytes go in as they are captured, the parsed
 * request and response come out.
 */
public interface DataParser {
    /**
     * Each call hands over one captured chunk and the span it was captured in. onResponse is the
     * same for the reply direction.
     */
    void onRequest(int threadId, long startTime, long endTime, byte[] data);

    void onResponse(int threadId, long startTime, long endTime, byte[] data);

    TransferData getRequest();

    TransferData getResponse();
}
