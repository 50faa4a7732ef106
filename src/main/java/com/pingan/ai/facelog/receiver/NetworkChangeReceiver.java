package com.pingan.ai.facelog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pingan.ai.facelog.LogUploader;

/**
 * Sends the face logs still waiting once the device is online again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network flushes; losing the network does nothing. This runs on
        // the main thread.
        if (info != null && info.isConnected()) {
            LogUploader.getInstance().flushLogs();
        }
    }
}
