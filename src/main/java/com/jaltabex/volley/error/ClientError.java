package com.jaltabex.volley.error;

import com.jaltabex.volley.NetworkResponse;

/** Indicates that there was an error with the client. */

public class ClientError extends ServerError {
    /**
     * Because this extends ServerError, a catch of ServerError also catches ClientError, so put
     * ClientError first.
     */
    public ClientError(NetworkResponse response) {
        super(response);
    }

    public ClientError() {
        super();
    }
}
