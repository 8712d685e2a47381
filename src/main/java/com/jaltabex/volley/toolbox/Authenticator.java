package com.jaltabex.volley.toolbox;

import com.jaltabex.volley.error.AuthFailureError;

/**
 * An interface for getting and invalidating authentication tokens. Implementations of this
 * interface should store and retrieve auth tokens using Android OS system methods.
 */
public interface Authenticator {

	/**
	 * Synchronously retrieves an auth token.
	 *
	 * @throws com.jaltabex.volley.error.AuthFailureError If authentication did not succeed
	 */
	public String getAuthToken() throws AuthFailureError;

	/**
	 * Invalidate the provided auth token.
	 */
	public void invalidateAuthToken(String authToken);
}
