package com.jaltabex.volley.error;

/**
 * Error indicating that there was an authentication failure when performing a request.
 */
public class AuthFailureError extends VolleyError {
}
