/*
 * Runs one CrashUploader.postConfig call, with its sleeps and retries, on a new thread so that
 * uploadCrashes returns without waiting on the network.
 */
package com.ixreza.agent.android.comm.upload;

final class CrashUploadThread extends Thread {

    private CrashUploader owner;
    private String argString;

    CrashUploadThread(CrashUploader owner, String infostr) {
        this.owner = owner;
        this.argString = infostr;
    }

    @Override
    public final void run() {
        owner.postConfig(argString);
    }

}
