/*
 * Handles the reply to one chunk of a ResumableUploadTask block. A 200 reply with a body advances
 * that block's chunk counter and marks the block finished once the counter reaches its chunk
 * count. It then saves the record and calls uploadSlices again, which sends the next chunk or
 * moves on to the next block. Errors retry the same block on a new host until config.retryMax;
 * after that the file is closed and the task fails.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.NonRetryableException;
import com.pingan.iobs.exception.RequestException;

final class SliceUploadCallback extends RequestCallback {
    final ResumableUploadTask task;
    final int blockNo;
    final int attempt;
    final String host;

    SliceUploadCallback(final ResumableUploadTask task, final int blockNo, final int attempt, final String host){
        this.task = task;
        this.blockNo = blockNo;
        this.attempt = attempt;
        this.host = host;
    }

    @Override
    public void onProgress(double offset, double total) {

    }

    @Override
    public void onResponse(int code, Object obj) {
        String result = (String)obj;
        if (code == 200 && result != null) {
            int newPartNumber = task.contexts.get(blockNo -1).getSliceId() + 1;
            task.contexts.get(blockNo-1).setSliceId(newPartNumber);

            int slicesSize = task.getSliceSize(blockNo);
            // Chunks in this block, rounded up. Example: a 1048576-byte last block with chunkSize
            // 262144 needs 4 chunks, so it is marked finished when the counter reaches 4.
            int partGoal = (int)Math.ceil((double) slicesSize / task.config.chunkSize);
            if(partGoal == newPartNumber){
                //设置该分块传输完成
                task.contexts.get(blockNo-1).setUploadOver(true);
            }

            // The record is saved only after the counter moves, so a resumed run restarts at the
            // next unsent chunk.
            if(newPartNumber > partGoal){
                //该分块已经传输完毕
                return;
            }
            //上传check
            task.saveRecord();

            //递归调用
            task.uploadSlices(blockNo, attempt, host);
        } else {
            // A non-200 reply or a missing body counts as one failed attempt. When giving up, the
            // reported error is a fixed message rather than the reply.
            if (attempt >= task.config.retryMax) {
                task.closeFile();
                task.callback.onFailure(new RequestException("retry over"));
            } else {
                String newHost = task.config.zone.upHost(task.config.zone.upDomains, task.config.hostOption, host);
                task.uploadSlices(blockNo, attempt + 1, newHost);
            }
        }
    }

    @Override
    public void onFailure(final RequestException error) {
        if (error instanceof NonRetryableException) {
            task.closeFile();
            task.callback.onFailure(error);
        } else if (attempt >= task.config.retryMax) {
            task.closeFile();
            task.callback.onFailure(error);
        } else {
            String newHost = task.config.zone.upHost(task.config.zone.upDomains, task.config.hostOption, host);
            task.uploadSlices(blockNo, attempt + 1, newHost);
        }
    }

    @Override
    public void onSuccess(Object success) {
    }
}
