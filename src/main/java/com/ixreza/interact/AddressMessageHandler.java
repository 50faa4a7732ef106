package com.ixreza.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixreza.httpcache.UrlFormatter;

import java.net.URI;
import java.net.URL;

/**
 * what 1 expects a URL in obj, and what 2 expects a URI. Any other what value is ignored.
 */
final class AddressMessageHandler extends Handler {

	AddressMessageHandler(NetAddressHandler localNetAddressHandler, Looper looper) { super(looper);}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			URL url = (URL)msg.obj;
			Bundle data = msg.getData();
			// time is uptime since launch in milliseconds; it defaults to 0 if the bundle has no
			// time entry.
			long timemillis = data.getLong("time", 0L);
			String urlPhrase = UrlFormatter.getInstance().collectFromUrl(url, timemillis);
			recordOnMainThread(data, urlPhrase);
		}else if (msg.what == 2) {
			URI uri = (URI) msg.obj;
			Bundle data = msg.getData();
			long timemillis = data.getLong("time", 0L);
			String urlPhrase = UrlFormatter.getInstance().collectReqInfo(uri, timemillis);
			recordOnMainThread(data, urlPhrase);
		}
	}

	/**
	 * These messages come from the main thread, so the interaction is recorded there: its thread,
	 * tid and background flag then describe the main thread, not this worker.
	 */
	private static void recordOnMainThread(final Bundle data, final String urlPhrase) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InteractCollector.recordInteractionData(data.getString("interact"), data.getString("method"), urlPhrase);
			}
		});
	}
}
