package com.jaltabex.volley.error;

import com.jaltabex.volley.NetworkResponse;

/**
 * Exception style class encapsulating Volley errors.
 */
public class VolleyError extends Exception {

	/** The response that caused this error, or null. */
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	/** The message is the cause's class name and message. */
	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
