/*
 * Wrappers for URLConnection opening and the HttpClient execute overloads, recording the target
 * address under a fresh trace id before delegating. The execute wrappers record the start with the
 * request URI, run the client call, then record the end with the same id, so the pair brackets the
 * round trip. An exception from the client propagates and leaves the end unrecorded. Overloads
 * that take an HttpHost and a bare HttpRequest carry no URI of their own, so buildUri joins the
 * host with the request line to produce one.
 */
package com.ixreza.agent.android.instrumentation;

import com.ixreza.interact.InteractCollector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpInstrumentation {

	/**
	 * Records both start and end at once, before anything has connected, so the pair marks the
	 * open call rather than any network time.
	 */
	public static URLConnection openConnection(URLConnection connection) {

		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUrlInteraction(traceId, "URLConnection/openConnection", connection.getURL());
		InteractCollector.recordEvent(traceId, "URLConnection/openConnection");

		// The instanceof branches reassign the same object, so the caller gets back exactly the
		// connection it passed in.
		if (connection instanceof HttpsURLConnection){
			connection = (HttpsURLConnection)connection;
        }else if (connection instanceof HttpURLConnection){
			connection = (HttpURLConnection)connection;
        }
		return connection;
	}

	public static URLConnection openConnectionWithProxy(URLConnection connection) {
		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUrlInteraction(traceId, "URLConnection/openConnectionWithProxy", connection.getURL());
		InteractCollector.recordEvent(traceId, "URLConnection/openConnectionWithProxy");

		if (connection instanceof HttpsURLConnection){
			connection = (HttpsURLConnection)connection;
        }else if (connection instanceof HttpURLConnection){
			connection = (HttpURLConnection)connection;
        }
		return connection;
	}

	/**
	 * The URI comes straight from the request, so a relative URI set on the request is recorded as
	 * it is.
	 */
	public static HttpResponse execute(HttpClient client, HttpUriRequest httpRequest)throws IOException {
		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", httpRequest.getURI());
		HttpResponse response = client.execute(httpRequest);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return response;
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest httpRequest, HttpContext httpContext)throws IOException {
		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", httpRequest.getURI());
		HttpResponse response = client.execute(httpRequest, httpContext);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return response;
	}

	/**
	 * With a ResponseHandler the client runs the handler before returning, so the end event comes
	 * after the handler and its time falls inside the pair.
	 */
	public static <T> T execute(HttpClient client, HttpUriRequest httpRequest,ResponseHandler<? extends  T> responseHandler)throws IOException,ClientProtocolException {

		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", httpRequest.getURI());
		T responseObj = client.execute(httpRequest, responseHandler);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return responseObj;
	}

	public static <T> T execute(HttpClient client, HttpUriRequest httpRequest,ResponseHandler<? extends  T> responseHandler, HttpContext httpContext)throws IOException,ClientProtocolException {
		String traceId = InteractCollector.generateTraceId();
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", httpRequest.getURI());
		T responseObj = client.execute(httpRequest, responseHandler, httpContext);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return responseObj;
	}

	/**
	 * buildUri may return null when the joined text is not a valid URI, and that null is what gets
	 * recorded; the client call still runs with the original host and request.
	 */
	public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request)throws IOException {
		String traceId = InteractCollector.generateTraceId();
		URI uri = buildUri(target, request);
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", uri);
		HttpResponse response = client.execute(target, request);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return response;
	}

	public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext httpContext)throws IOException {

		String traceId = InteractCollector.generateTraceId();
		URI uri = buildUri(target, request);
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", uri);
		HttpResponse response = client.execute(target, request, httpContext);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return response;
	}


	public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)throws IOException,ClientProtocolException {

		String traceId = InteractCollector.generateTraceId();
		URI uri = buildUri(target, request);
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", uri);
		T responseObject = client.execute(target, request, responseHandler);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return responseObject;
	}

	public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext httpContext)throws IOException,ClientProtocolException {

		String traceId = InteractCollector.generateTraceId();
		URI uri = buildUri(target, request);
		InteractCollector.recordUriInteraction(traceId,"HttpClient/execute", uri);
		T responseObject = client.execute(target, request, responseHandler, httpContext);
		InteractCollector.recordEvent(traceId, "HttpClient/execute");
		return responseObject;
	}

	/**
	 * Builds an absolute URI for logging from the host and the request line. Returns null when the
	 * request line is null or its URI cannot be parsed.
	 */
	private static URI buildUri(final HttpHost target, final HttpRequest request) {

		String uriString = null;
		URI uri = null;
		RequestLine requestLine = request.getRequestLine();
		if (requestLine != null) {
			uriString = requestLine.getUri();

			// Only prepend host address if there is some text in the URI and we
			// think we have field values to build with
			boolean absoluteURI = false;
			if (uriString != null && uriString.length() >= 10) {
				String uriStart = uriString.substring(0, 10);
				absoluteURI = uriStart.indexOf("://") >= 0; // minimal sanity
																// check
			}

			if (!absoluteURI) {
				// A null target leaves a relative request line unchanged, so URI.create gets a
				// relative URI such as /a/b and accepts it.
				if (uriString != null && target != null) {
					String host = target.toURI().toString(); 
					// Inserts a slash only when neither side supplies one: host text without a
					// trailing slash plus a/b becomes host/a/b, while /a/b is appended directly.
					String connector = (host.endsWith("/") || uriString
							.startsWith("/")) ? "" : "/";

					uriString = host + connector + uriString;
				}
			}
			// URI.create throws IllegalArgumentException on malformed text, which leaves the URI
			// null, and NullPointerException when the request line's URI is null, which stops the
			// wrapped call before it runs.
			try {
				uri = URI.create(uriString);
			} catch (IllegalArgumentException e) {
				uri = null;
			}
		}

		return uri;
	}
}
