package com.pingan.iobs.net;

import com.pingan.iobs.Request;
import com.pingan.iobs.error.AuthFailureError;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * HttpURLConnection transport: unlike HttpClientStack it lets the request write its own body
 * (writeBody), which the multipart requests need, and streams a MultipartRequest at its length.
 */
public final class HurlStack implements HttpStack {
    /**
     * Indexed by method + 1: -1 and 0 both give GET, 1 gives POST, 2 gives PUT.
     */
    private static final String[] METHODS = {"GET", "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        final int method = request.getMethod();
        // Valid method codes are -1 to 6.
        if (method < -1 || method + 1 >= METHODS.length) {
            throw new IllegalStateException("Unknown request method.");
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setRequestMethod(METHODS[method + 1]);
        // Added second, so the request's own headers win over additional ones with the same name.
        final Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
        headers.putAll(request.getHeaders());
        // Only POST and PUT get a default Content-Type; the name is matched with exact case.
        if (method >= 1 && method <= 2 && !headers.containsKey("Content-Type")) {
            headers.put("Content-Type", Request.getBodyContentType());
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (method >= 1 && method <= 2) {
            // Must be set before getOutputStream, or the connection will not accept a body.
            connection.setDoOutput(true);
            if (request instanceof MultipartRequest) {
                // Streams without buffering the whole body; the length must equal the bytes
                // writeBody writes, or HttpURLConnection throws.
                connection.setFixedLengthStreamingMode(((MultipartRequest) request).getContentLength());
            }
            final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            request.writeBody(out);
            // Closing ends the body before the response is read.
            out.close();
        }
        final int status = connection.getResponseCode();
        // HttpURLConnection gives -1 when the reply is not valid HTTP.
        if (status == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        final BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), status, connection.getResponseMessage()));
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        final BasicHttpEntity entity = new BasicHttpEntity();
        // An empty stream keeps the entity's content non-null.
        entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
        // -1 when the reply gives no length.
        entity.setContentLength(connection.getContentLength());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key is the status line, already set above.
            if (header.getKey() != null) {
                // Only the first value of a repeated header is kept.
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
