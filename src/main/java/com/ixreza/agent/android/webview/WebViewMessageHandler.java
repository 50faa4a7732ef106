/*
 * Receives the messages posted by WebViewEventDispatcher on its looper thread and routes each what
 * code to the matching WebviewCollector method. The listener is read from the dispatcher at
 * handling time, and the call is skipped when it is null. Codes 0, 1 and 6 unpack a Parcelable
 * from the bundle inside try blocks that swallow any Throwable, including one thrown by the
 * listener. Codes 2 to 5 cast msg.obj and skip blank values, and unknown codes are ignored.
 */
package com.ixreza.agent.android.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixreza.agent.android.util.AgentUtils;

final class WebViewMessageHandler extends Handler {
    private WebViewEventDispatcher owner;

    WebViewMessageHandler(WebViewEventDispatcher webViewEventDispatcher, Looper looper) {
        super(looper);
        this.owner = webViewEventDispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                PageTimingInfo info = (PageTimingInfo) msg.getData().getParcelable("MetaWebViewPage");
                if (this.owner.listener != null) {
                    this.owner.listener.createPageResult(info);
                }
            } catch (Throwable e) {
            }
        } else if (msg.what == 0) {
            Bundle b = msg.getData();
            try {
                JsErrorInfo jsError = (JsErrorInfo) b.getParcelable("MetaJSError");
                if (this.owner.listener != null) {
                    this.owner.listener.createMetaJsError(jsError);
                }
            } catch (Throwable e2) {
            }
        } else if (msg.what == 2) {
            JsRequestInfo webInfo = (JsRequestInfo) msg.obj;
            // Requests with a null or blank URL are skipped.
            if (webInfo != null && !AgentUtils.isBlank(webInfo.url)) {
                if (this.owner.listener != null) {
                    this.owner.listener.handlePageData(webInfo);
                }
            }
        } else if (msg.what == 5) {
            String data = (String) msg.obj;
            if (!AgentUtils.isBlank(data)) {
                if (this.owner.listener != null) {
                    this.owner.listener.removePageData(data);
                }
            }
        } else if (msg.what == 4) {
            String xhrData = (String) msg.obj;
            if (!AgentUtils.isBlank(xhrData)) {
                if (this.owner.listener != null) {
                    this.owner.listener.parseXhrData(xhrData);
                }
            }
        } else if (msg.what == 3) {
            String msgString = (String) msg.obj;
            if (!AgentUtils.isBlank(msgString) && this.owner.listener != null) {
                this.owner.listener.queueJsError(msgString);
            }
        } else if (msg.what == 6) {
            try {
                ErrorRecord errRecord = (ErrorRecord) msg.getData().getParcelable("MetaWebViewError");
                // Error records are passed on only when present and carrying a non-blank URL.
                if (errRecord != null) {
                    if (!AgentUtils.isBlank(errRecord.url)) {
                        if (this.owner.listener != null) {
                            this.owner.listener.queueErrorRecord(errRecord);
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
    }
}
