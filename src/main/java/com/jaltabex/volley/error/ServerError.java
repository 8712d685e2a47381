package com.jaltabex.volley.error;

import com.jaltabex.volley.NetworkResponse;

/** Indicates that there was an error with the server. */
public class ServerError extends VolleyError {
    /**
     * The response may be absent when the no-argument form is used.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
