/*
 * Handles the reply to the mkfile merge request of a ResumableUploadTask. A 200 reply with a
 * non-empty body goes through CipherHelper.dispatchResult and then to the task's callback.
 * Failures either end the upload or resend the merge to another host. A resend calls
 * task.uploadSlices with the saved block number, which is past the last block, and with attempt
 * raised by one.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.NonRetryableException;
import com.pingan.iobs.exception.RequestException;
import com.pingan.iobs.util.CipherHelper;
import com.fintech.h5container.utils.StringUtil;

final class MakeFileCallback extends RequestCallback {
    final ResumableUploadTask task;
    final int attempt;
    final String host;
    final int blockNo;

    MakeFileCallback(final ResumableUploadTask task, final int attempt, final String host, final int blockNo){
        this.task = task;
        this.attempt = attempt;
        this.host = host;
        this.blockNo = blockNo;
    }

    @Override
    public void onProgress(double offset, double total) {

    }

    @Override
    public void onResponse(final int code, Object obj) {
        String result = (String)obj;
        if (code == 200 && !StringUtil.isEmpty(result)) {
            CipherHelper.dispatchResult(task.config,task.bucket,task.key,task.file);
            task.callback.onResponse(code, result);
        }
    }

    @Override
    public void onFailure(final RequestException error) {
        // A non-retryable error ends the upload at once, without dispatchResult. Once retries are
        // used up, dispatchResult runs before the failure is reported. Example: with retryMax 3,
        // attempts 0 to 2 retry and attempt 3 fails.
        if (error instanceof NonRetryableException) {
            task.callback.onFailure(error);
        } else if (attempt >= task.config.retryMax) {
            CipherHelper.dispatchResult(task.config,task.bucket,task.key,task.file);
            task.callback.onFailure(error);
        } else {
            final String newHost = task.config.zone.upHost(task.config.zone.upDomains, task.config.hostOption, host);
            task.uploadSlices(blockNo, attempt + 1, newHost);
        }
    }

    @Override
    public void onSuccess(Object success) {
        String result = (String)success;
        task.callback.onSuccess(result);
    }
}
