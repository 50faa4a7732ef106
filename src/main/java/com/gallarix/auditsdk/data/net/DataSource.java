/*
 * Puts the Retrofit ApiService behind a process-wide singleton that turns each request into a
 * callback carrying either a payload or an error code. init must run first: it stores the auth
 * headers and builds the Retrofit service for a base URL. Every service built this way shares one
 * OkHttp client, whose interceptor copies those headers onto each outgoing request. Each public
 * request method builds its call, often adding the SDK's orgCode or a JSON body, and hands it to
 * enque. enque unwraps the Data envelope and routes success, server error, HTTP error or transport
 * failure to the caller's Callback, and also reports a gateway token error to the SDK's global
 * callback.
 */
package com.gallarix.auditsdk.data.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.upload.UploadFileInfo;
import com.gallarix.auditsdk.data.model.Data;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;
import com.gallarix.auditsdk.loan.helper.SslContextFactory;
import com.gallarix.auditsdk.util.Logger;

import java.io.IOException;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataSource {
    private final String TAG = "DataSource";
    private Retrofit retrofit;
    private ApiService service;
    /**
     * gson serializes outgoing objects, while safeGson parses responses through Retrofit with
     * SafeGsonTypeAdapterFactory, so a response field that fails to parse comes back as null
     * instead of failing the whole call.
     */
    private final Gson gson;
    private final Gson safeGson;

    private final OkHttpClient client;

    /**
     * Volatile because init writes it while OkHttp worker threads read it in the interceptor; each
     * init replaces it whole, and null means no extra headers are sent.
     */
    private volatile JSONObject authHeader;
    private volatile String baseUrl;
    private final MediaType REQUEST_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private final SafeGsonTypeAdapterFactory safeAdapter;

    /**
     * The holder class is initialized only on the first getInstance, and JVM class initialization
     * guarantees exactly one instance even when first calls race.
     */
    private static final class HOLDER {
        private static final DataSource INSTANCE = new DataSource();
    }

    /**
     * The client is built once here and reused by every Retrofit instance that init creates, so
     * changing the base URL keeps the same TLS setup and interceptors.
     */
    private DataSource() {
        gson = new Gson();
        safeAdapter = new SafeGsonTypeAdapterFactory();
        safeGson = new GsonBuilder().registerTypeAdapterFactory(safeAdapter).create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // With level NONE this interceptor writes no request or response logs.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        SSLSocketFactory socketFactory = SslContextFactory.createSslContext().getSocketFactory();
        // Only the first trust manager from the factory is paired with the socket factory.
        X509TrustManager trustManager = SslContextFactory.createTrustManagers()[0];
        client = new OkHttpClient.Builder()
                .sslSocketFactory(socketFactory, trustManager)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Hostnames are checked by the platform's default HTTPS verifier rather
                        // than by a custom rule.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .retryOnConnectionFailure(true)
                .addInterceptor(logging)
                .addInterceptor(getHeaderInterceptor())
                .build();


    }

    public static DataSource getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Local failures report an empty code, HTTP failures report the status code as text, and
     * server failures report the envelope's code.
     */
    public interface Callback<T> {
        void onSuccess(T obj);

        void onError(String code, String msg);
    }

    /**
     * Synchronized so concurrent inits cannot interleave the base URL check with the rebuild;
     * headers are updated on every call, even when the URL is unchanged.
     */
    public synchronized void init(final String apiBaseUrl, final JSONObject headers) {
        Logger.info(TAG, "init() apiBaseUrl = " + apiBaseUrl + ", headers = " + (headers != null ? headers.names() : null));
        authHeader = headers;
        // A repeat call with the same URL keeps the existing retrofit and service, so only the
        // header change takes effect, through the interceptor.
        if (retrofit != null && isSameBaseUrl(apiBaseUrl)) {
            Logger.info(TAG, "same url,retrofit=" + retrofit);
        } else {
            baseUrl = apiBaseUrl;
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(safeGson))
                    .client(client)
                    .build();
            service = retrofit.create(ApiService.class);
            Logger.info(TAG, "diff url,retrofit=" + retrofit);
        }
    }

    private boolean isSameHeader(JSONObject newHeader) {
        boolean result = false;
        if (authHeader != null) {
            String newAuth = authHeader.optString("Authorization");
            String toCompareNewAuth = newHeader.optString("Authorization");

            String newClientId = authHeader.optString("jxbClientId");
            String toCompareClientId = newHeader.optString("jxbClientId");

            result = !TextUtils.isEmpty(newAuth) && !TextUtils.isEmpty(newClientId) && TextUtils.equals(newAuth, toCompareNewAuth) && TextUtils.equals(newClientId, toCompareClientId);
        }
        return result;
    }

    private boolean isSameBaseUrl(String url) {
        return TextUtils.equals(baseUrl, url);
    }


    /**
     * Reads authHeader on each request, so headers set by a later init apply to later calls
     * without rebuilding the client.
     */
    private Interceptor getHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response;
                Request request = chain.request();

                if (authHeader != null) {
                    Request.Builder requestBuilder = request.newBuilder();
                    Logger.info(TAG, "intercept headers = [" + authHeader.names() + "]");
                    // Headers are appended with addHeader, so a same-named header already on the
                    // request stays next to the new one; a value that cannot be read as a string
                    // is printed and skipped, and the request still goes out.
                    Iterator<String> keys = authHeader.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Logger.info(TAG, "key=" + key);
                        try {
                            requestBuilder.addHeader(key, authHeader.getString(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    response = chain.proceed(requestBuilder.build());
                } else {
                    Logger.info(TAG, "intercept headers == null");
                    response = chain.proceed(request);
                }

                return response;
            }
        };
    }


    /**
     * Like every request method here, this needs init to have run first, since service is assigned
     * only there.
     */
    public void feedback(String auditNo, Short feedBackScore, String token, Callback<String> cb) {
        Call<Data<String>> call = service.feedback(auditNo, feedBackScore, token, getOrgCode());
        enque(call, cb);
    }

    /**
     * Read at call time, so each request carries the org code the SDK holds at that moment.
     */
    private String getOrgCode() {
        return AuditSdk.get().getDataHelper().getOrgCode();
    }

    public void fetchToken(final String appKey, Callback<String> cb) {
        Call<Data<String>> tk = service.getToken(appKey);
        enque(tk, cb);
    }


    public void fetchAuditConfig(String token, Callback<AuditConfig> cb) {
        Call<Data<AuditConfig>> ai = service.fetchAuditConfig(token);
        enque(ai, cb);
    }

    public void notifyConnectAnychatVideoSuccess(String auditNo, String token, String reserveChannel, Callback<Object> cb) {
        Call<Data<Object>> na = service.notifyEnterAudit(auditNo, token, reserveChannel, getOrgCode());
        enque(na, cb);
    }

    public void notifyLeaveAuditSdk(String auditNo, String token, Callback<Object> cb) {
        Call<Data<Object>> na = service.notifyLeaveAudit(auditNo, token, getOrgCode());
        enque(na, cb);
    }

    public void uploadLocationInfo(String latitude, String lontitude, String auditNo, String auditToken, String location, Callback<String> cb) {
        JSONObject requestObj = new JSONObject();
        // putOpt leaves out any key whose value is null, so missing arguments are absent from the
        // JSON rather than sent as null.
        try {
            requestObj.putOpt("auditNo", auditNo);
            requestObj.putOpt("token", auditToken);
            requestObj.putOpt("orgCode", getOrgCode());
            requestObj.putOpt("latitude", latitude);
            requestObj.putOpt("longitude", lontitude);
            requestObj.putOpt("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Data<String>> na = service.uploadLocationInfo(RequestBody.create(REQUEST_MEDIA_TYPE, requestObj.toString()));
        enque(na, cb);
    }

    public void getQuestion(String auditNo, int sn, String auditToken, String userToken, Callback<QuestionItem> callback) {
        Call<Data<QuestionItem>> qst = service.getQuestion(auditNo, sn, auditToken, userToken, getOrgCode());
        enque(qst, callback);
    }

    /**
     * The raw Callback type lets any result type through; the first error branch runs only if
     * building the body throws.
     */
    public void eventRecord(JSONObject requestArgs, final Callback callback) {
        if (requestArgs != null) {
            RequestBody requestBody = jsonToRequestBody(requestArgs.toString());
            if (requestBody != null) {
                Call<Data<Object>> er = service.eventRecord(requestBody);
                enque(er, callback);
            } else {
                callback.onError("", "invalid request args");
            }
        } else {
            callback.onError("", "request args==null");
        }
    }

    public void saveFileUploadStatus(UploadFileInfo fileReq, final Callback<String> callback) {
        // This sets orgCode on the caller's own object before it is serialized with plain gson.
        fileReq.setOrgCode(getOrgCode());
        Call<Data<String>> ss = service.saveFileUploadStatus(convertToRequestBody(fileReq));
        enque(ss, callback);
    }

    public void fetchUploadToken(String token, Callback<String> callback) {
        Call<Data<String>> ut = service.fetchUploadToken(token);
        enque(ut, callback);
    }

    public void uploadObsImage(String appSerialNo, String tenantId, String busiNo, String base64File, final Callback<Object> callback) {
        JSONObject jsonObject = new JSONObject();
        // The body nests data inside the top level: appSerialNo and tenantId sit outside it, and
        // fileName, file and busiNo sit inside; putOpt drops null values.
        try {
            JSONObject dataInfo = new JSONObject();
            dataInfo.putOpt("fileName", busiNo);
            dataInfo.putOpt("file", base64File);
            dataInfo.putOpt("busiNo", "");

            jsonObject.putOpt("appSerialNo", appSerialNo);
            jsonObject.putOpt("tenantId", tenantId);
            jsonObject.putOpt("data", dataInfo);

            JSONObject toPrintObj = new JSONObject();
            toPrintObj.put("fileName", busiNo);
            toPrintObj.put("file", base64File);
            toPrintObj.put("busiNo", "");

            JSONObject printObj = new JSONObject();
            printObj.put("appSerialNo", appSerialNo);
            printObj.put("tenantId", tenantId);
            printObj.put("data", toPrintObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Data<Object>> ui = service.uploadIobsImage(jsonToRequestBody(jsonObject.toString()));
        enque(ui, callback);
    }

    /**
     * Returns null when serialization or body creation throws.
     */
    private RequestBody convertToRequestBody(Object obj) {
        String json = null;
        try {
            json = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonToRequestBody(json);
    }

    /**
     * Any exception from creating the body is printed and turned into a null return.
     */
    private RequestBody jsonToRequestBody(String json) {
        RequestBody rb = null;
        try {
            rb = RequestBody.create(REQUEST_MEDIA_TYPE, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rb;
    }

    /**
     * Both outcomes tolerate a null callback by logging a warning, so fire-and-forget calls can
     * pass null.
     */
    private <T> void enque(Call<Data<T>> call, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<Data<T>>() {

            @Override
            public void onResponse(Call<Data<T>> call, retrofit2.Response<Data<T>> response) {
                if (callback == null) {
                    Logger.warn(TAG, "enque onResponse,callback==null");
                } else {
                    if (response.isSuccessful()) {
                        Data<T> data = response.body();
                        // Only the code 000000 counts as success, for example a 200 response whose
                        // envelope code is anything else still goes to onError with the server's
                        // code and message.
                        if ("000000".equals(data.code)) {
                            callback.onSuccess(data.data);
                        } else {
                            callback.onError(data.code, data.message);
                            // The caller's onError runs before the token check, so the caller sees
                            // the error first.
                            checkIFGatewayTokenInvalid(data, callback);
                        }
                    } else {
                        // For example, a 404 response yields onError("404", "http error") without
                        // reading the body.
                        callback.onError(String.valueOf(response.code()), "http error");
                    }
                }

            }

            @Override
            public void onFailure(Call<Data<T>> call, Throwable t) {
                t.printStackTrace();
                if (callback == null) {
                    Logger.warn(TAG, "enque onFailure,callback==null");
                } else {
                    callback.onError("", t.getMessage());
                }

            }
        });
    }

    /**
     * The global notification is wrapped in a catch so an exception thrown there, including a
     * missing SDK callback, is printed and does not escape into Retrofit's callback thread.
     */
    private <T> void checkIFGatewayTokenInvalid(Data<T> data, Callback<T> callback) {
        if ("900001".equals(data.code)) {
            Logger.info(TAG, data.message);
            //通知token过期
            try {
                AuditSdk.get().getCallback().onAuthTokenInvalid(data.message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
