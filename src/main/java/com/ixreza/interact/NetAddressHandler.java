/*
 * Owns a looper thread and the AddressMessageHandler bound to it, and forwards messages only while
 * that thread is alive.
 */
package com.ixreza.interact;

import android.os.Handler;
import android.os.Message;

import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

public class NetAddressHandler {
	private LooperThread thread = null;
	private Handler handler = null;

	private Logger logger = null;

	/**
	 * The thread is new, so isAlive is false and it gets started. If start or handler creation
	 * throws, the error is logged and handler stays null, so sendMessage drops everything.
	 */
	NetAddressHandler() {
		super();

		this.thread = new LooperThread("INetAddressHandlerThread");
		this.logger = LogManager.getLogger();

		try {
			if (!this.thread.isAlive()) {
				this.thread.start();
				this.handler = new AddressMessageHandler(this, this.thread
						.getLooper());
			}
		} catch (Throwable localThrowable) {
			this.logger.error("INetAddressHandlerThread startHandlerThread",
					localThrowable);
		}

	}

	public final void sendMessage(Message msg) {
		if ((this.handler != null) && (this.handler.getLooper() != null)
				&& (this.thread != null) && (this.thread.isAlive())) {
			this.handler.sendMessage(msg);
		}
	}

	public final void quit() {

		if (this.thread != null) {
			this.thread.quit();
			this.thread = null;
		}
	}

}
