package com.jaltabex.volley.error;

import com.jaltabex.volley.NetworkResponse;

/** Indicates that the server did not respond on time. */

public class TimeoutError extends VolleyError {
    public TimeoutError() {
        // This always carries a NetworkResponse, with status -1 so it never matches a real HTTP
        // status.
        super(new NetworkResponse(-1, null, null, false));
    }
}
