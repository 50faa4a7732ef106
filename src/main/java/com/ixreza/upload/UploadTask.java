/*
 * Runnable that calls CrashLogUploader.uploadSavedFiles on the thread startUpload starts.
 */
package com.ixreza.upload;

final class UploadTask implements Runnable {
	@Override
	public final void run() {
		CrashLogUploader.uploadSavedFiles();
	}
}
