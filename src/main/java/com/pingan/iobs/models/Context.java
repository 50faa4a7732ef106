/*
 * Holds a transfer position made of a block index, a slice index inside that block and a finished
 * flag. It can render them as a small JSON object, and every field can be changed through its
 * setter.
 */
package com.pingan.iobs.models;

/**
 * 本地用于缓存传输进度
 */
public class Context {
    private int blockId;
    private int sliceId;
    private boolean isUploadOver;

    public Context(int blockId, int sliceId) {
        this.blockId = blockId;
        this.sliceId = sliceId;
    }

    public Context(int blockId, int sliceId, boolean isUploadOver) {
        this.blockId = blockId;
        this.sliceId = sliceId;
        this.isUploadOver = isUploadOver;
    }

    public int getBlockId() {
        return blockId;
    }

    public int getSliceId() {
        return sliceId;
    }

    public boolean isUploadOver() {
        return isUploadOver;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public void setSliceId(int sliceId) {
        this.sliceId = sliceId;
    }

    public void setUploadOver(boolean isUploadOver) {
        this.isUploadOver = isUploadOver;
    }

    /**
     * The JSON is built by string concatenation, which needs no escaping because every value is an
     * int or a boolean; for example block 2, slice 5, not over gives
     * {"blockId":2,"isUploadOver":false,"sliceId":5}.
     */
    public String toJson() {
        return "{\"blockId\":" + blockId + ",\"isUploadOver\":" + isUploadOver + ",\"sliceId\":" + sliceId + "}";
    }

}
