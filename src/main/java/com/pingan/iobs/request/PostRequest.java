package com.pingan.iobs.request;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.Request;
import com.pingan.iobs.Response;
import com.pingan.iobs.RetryPolicy;
import com.pingan.iobs.callback.Listener;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.models.FormFile;
import com.pingan.iobs.net.HttpHeaderParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/** A POST whose parameters are in the url (mkfile); the body holds the byte-array files, if any. */
public final class PostRequest extends Request<String> {
    private final Map<String, String> headers;
    private final FormFile[] files;

    public PostRequest(String url, Listener listener, Map<String, String> headers, Configuration config, FormFile[] files) {
        // Method code 1, which HurlStack sends as POST.
        super(1, url, listener);
        initialize();
        this.headers = headers;
        this.files = files;
        setRetryPolicy(new RetryPolicy(config.timeout, 0));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void writeBody(OutputStream out) throws IOException {
        if (files != null) {
            for (FormFile file : files) {
                // Each file's slice from offset, len bytes, written back to back with no
                // separator; offset and len must fit in an int. Null files give an empty body.
                out.write(file.getData(), (int) file.getOffset(), (int) file.getLen());
            }
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Charset from Content-Type, UTF-8 when none is named.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default.
            parsed = new String(response.data);
        }
        return Response.success(parsed, response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(int statusCode, Object response) {
        // The status code is passed on with the result.
        getListener().onResponse(statusCode, response);
    }
}
