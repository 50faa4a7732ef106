/*
 * Stand-in for DWebView of DSBridge-Android (`wendu.dsbridge`), which no registry here serves. Written from its
 * callers (DwebviewActivity, JsApi) and the page side of the bridge, npm `dsbridge` v3:
 * the page calls window._dsbridge.call("namespace.method", '{"data":..,"_dscbstub":"dscbN"}'), the public
 * @JavascriptInterface method (Object, CompletionHandler) of the object added under that namespace runs, and what it
 * hands to the project's own com.evvino.factoring.dsbridge.CompletionHandler reaches window.dscbN;
 * callHandler(name, args) calls the handler the page registered, through window._handleMessageFromNative.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvino.factoring.dsbridge.CompletionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Only _dsbridge is added here; the library also serves internal _dsb calls such as dsinit
        // and returnValue, which here end in code -1.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        try {
            JSONObject info = new JSONObject();
            info.put("method", method);
            info.put("callbackId", ++callID);
            info.put("data", new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString());
            evaluate("window._handleMessageFromNative(" + info + ")");
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + method, e);
        }
    }

    private String call(String methodName, String argStr) {
        int dot = methodName.lastIndexOf('.');
        String namespace = dot < 0 ? "" : methodName.substring(0, dot);
        String name = methodName.substring(dot + 1);
        Object target = javaScriptNamespaceInterfaces.get(namespace);
        try {
            JSONObject arg = new JSONObject(argStr == null ? "{}" : argStr);
            Object data = arg.isNull("data") ? null : arg.get("data");
            if (target == null) throw new NoSuchMethodException(methodName);
            // Only (Object, CompletionHandler) methods are found; the library also runs
            // one-argument methods synchronously, returning their result as data.
            Method method = target.getClass().getMethod(name, Object.class, CompletionHandler.class);
            if (method.getAnnotation(JavascriptInterface.class) == null) throw new NoSuchMethodException(methodName);
            method.invoke(target, data, new Answer(arg.optString("_dscbstub", null)));
            return "{\"code\":0}";
        } catch (Exception e) {
            Log.e(TAG, "call " + methodName, e);
            return "{\"code\":-1,\"data\":\"\"}";
        }
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private static String toJs(Object value) {
        if (value == null) return "null";
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /** Answers one page call: every value goes to the page's callback, the last one also removes it. */
    private class Answer implements CompletionHandler<Object> {
        private final String cbName;

        Answer(String cbName) {
            this.cbName = cbName;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean last) {
            if (cbName == null) return;
            String cb = "window." + cbName;
            evaluate(cb + "&&" + cb + "(" + toJs(value) + ");" + (last ? "delete " + cb + ";" : ""));
        }
    }
}
