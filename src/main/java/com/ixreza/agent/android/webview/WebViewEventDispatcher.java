/*
 * Moves WebView events off the caller's thread. Each send method wraps its payload in a Message
 * with a fixed what code and posts it to a WebViewMessageHandler on the 'webviewHandler' looper
 * thread, which passes it to the listener. setListener must run first, because it starts the
 * thread and creates the handler. Until then, and after release quits the thread, sends are
 * dropped. Parcelable payloads travel in the message bundle under fixed keys; strings and request
 * objects travel in msg.obj.
 */
package com.ixreza.agent.android.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

class WebViewEventDispatcher {
    private Logger logger = LogManager.getLogger();

    private Handler handler;

    private LooperThread handlerThread = new NamedLooperThread("webviewHandler");

    /**
     * WebViewMessageHandler reads this at handling time, so clearing it drops events that are
     * still queued.
     */
    WebviewCollector listener;

    /**
     * The thread reference is cleared only when a handler exists and quit succeeds. The handler
     * itself is kept, but later sends fail the thread check.
     */
    public final void release() {
        this.listener = null;
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.quit()) {
                    this.handlerThread = null;
                }
            }
        }
    }

    public final void setListener(WebviewCollector listener) {
        this.listener = listener;
        try {
            // A cleared thread is recreated and a thread that is not alive is started. Any failure
            // in this block, including from start, is logged and leaves the previous handler in
            // place.
            if (this.handlerThread == null) {
                this.handlerThread = new NamedLooperThread("webviewHandler");
            }
            if (!this.handlerThread.isAlive()) {
                this.handlerThread.start();
            }
            // Every call builds a new handler on the thread's looper, replacing the old one.
            this.handler = new WebViewMessageHandler(this, this.handlerThread.getLooper());
        } catch (Throwable e2) {
            e2.printStackTrace();
            this.logger.error("start webview handler exception:", e2);
        }
    }

    /**
     * Code 0. Like the other senders, it silently drops the event unless the handler exists and
     * the thread is alive.
     */
    public final void sendJsError(JsErrorInfo jse) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message msg = Message.obtain(this.handler);
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MetaJSError", jse);
                    msg.setData(bundle);
                    this.handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    public final void sendPageInfo(PageTimingInfo pageTimingInfo) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message msg = Message.obtain(this.handler);
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MetaWebViewPage", pageTimingInfo);
                    msg.setData(bundle);
                    this.handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Code 2 passes the request object itself in obj rather than through a bundle.
     */
    public final void sendJsRequest(JsRequestInfo request) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = request;
                    this.handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    public final void handleXhrData(String xhr) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = xhr;
                    this.handler.sendMessage(msg);
                    return;
                }
            }
        }
        // Only the XHR path logs a failed send. The second value is null when there is no thread
        // and true when the thread exists but is not alive.
        this.logger.warn("handle xhr data: send message fail,mHandler:" + this.handler + " , mHandlerThread:" + (this.handlerThread == null ? null : Boolean.valueOf(!this.handlerThread.isAlive())));
        this.logger.warn("handle xhr data: send message fail,xhr:\n" + xhr);
    }

    public final void sendRawMessage(String msg) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message xMesssage = Message.obtain();
                    xMesssage.what = 3;
                    xMesssage.obj = msg;
                    this.handler.sendMessage(xMesssage);
                    return;
                }
            }
        }
    }

    public final void sendWebViewError(ErrorRecord errRecord) {
        if (this.handler != null) {
            if (this.handlerThread != null) {
                if (this.handlerThread.isAlive()) {
                    Message msg = Message.obtain(this.handler);
                    msg.what = 6;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MetaWebViewError", errRecord);
                    msg.setData(bundle);
                    this.handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Blank URLs are dropped before any handler check. Code 5 carries the URL in obj.
     */
    public final void sendStringEvent(String url) {
        if (!AgentUtils.isBlank(url)) {
            if (this.handler != null) {
                if (this.handlerThread != null) {
                    if (this.handlerThread.isAlive()) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.obj = url;
                        this.handler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
