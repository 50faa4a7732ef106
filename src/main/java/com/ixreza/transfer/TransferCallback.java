/*
 * Receives a TransferStream and reports whether it is done and its result.
 */
package com.ixreza.transfer;

/**
 * 数据传输回调接口
 */
public interface TransferCallback {
    /**
     * @param stream 数据流对象
     */
    void onStream(TransferStream stream);

    public boolean isDone();

    public int getResult();
}
