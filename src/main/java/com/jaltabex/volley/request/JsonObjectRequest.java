package com.jaltabex.volley.request;

import com.jaltabex.volley.NetworkResponse;
import com.jaltabex.volley.Request;
import com.jaltabex.volley.Response;
import com.jaltabex.volley.error.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that sends a JSONObject as its body and parses the reply as a JSONObject.
 */
public class JsonObjectRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	private final String mRequestBody;

	/**
	 * @param method 0 GET, 1 POST
	 * @param url URL to fetch
	 * @param jsonRequest the body to send, or null for none
	 * @param listener listener for the parsed reply
	 * @param errorListener listener for errors
	 */
	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
	}

	@Override
	public byte[] getBody() {
		return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, StandardCharsets.UTF_8);
			return Response.success(new JSONObject(json), null);
		} catch (JSONException e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
