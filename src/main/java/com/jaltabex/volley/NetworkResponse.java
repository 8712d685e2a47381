package com.jaltabex.volley;

import java.util.Map;

/**
 * Data and headers returned from a network request.
 */
public class NetworkResponse {

	/**
	 * Creates a new network response.
	 *
	 * @param statusCode the HTTP status code
	 * @param data the response body
	 * @param headers headers returned with this response, or null
	 * @param notModified true if the server returned a 304
	 */
	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
			boolean notModified) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
		this.notModified = notModified;
	}

	/** The HTTP status code. */
	public final int statusCode;

	/** Raw data from this response. */
	public final byte[] data;

	/** Response headers. */
	public final Map<String, String> headers;

	/** True if the server returned a 304 (Not Modified). */
	public final boolean notModified;
}
