package com.jaltabex.volley;

import com.jaltabex.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T> {

	/** Method 0: GET. */
	public static final int GET = 0;

	/** Method 1: POST. */
	public static final int POST = 1;

	/** Socket timeout in milliseconds, for connecting and for reading. */
	private static final int TIMEOUT_MS = 10000;

	private final int mMethod;

	private final String mUrl;

	private final Response.ErrorListener mErrorListener;

	/**
	 * Creates a new request with the given method (0 GET, 1 POST), URL and error listener.
	 */
	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	/** Returns the method of this request: 0 GET, 1 POST. */
	public int getMethod() {
		return mMethod;
	}

	/** Returns the URL of this request. */
	public String getUrl() {
		return mUrl;
	}

	/** Returns the extra HTTP headers of this request; none by default. */
	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	/** Returns the raw body to send, or null for no body. */
	public byte[] getBody() {
		return null;
	}

	/** Returns the content type of the body. */
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Returns the socket timeout in milliseconds. */
	public int getTimeoutMs() {
		return TIMEOUT_MS;
	}

	/**
	 * Parses the raw network response. Called on a worker thread.
	 */
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/**
	 * Delivers the parsed response to the listener. Called on the main thread.
	 */
	protected abstract void deliverResponse(T response);

	/**
	 * Delivers an error to the ErrorListener, if any. Called on the main thread.
	 */
	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
