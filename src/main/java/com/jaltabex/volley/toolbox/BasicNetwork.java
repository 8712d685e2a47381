/*
 * Performs one blocking HTTP exchange per call and returns a NetworkResponse or throws a
 * VolleyError. performRequest sets up the connection from the Request: timeouts, method, headers
 * and an optional body. For status 400 and above it reads the body from the error stream, keeps
 * the first value of each header, and maps 4xx to ClientError and 5xx to ServerError. readAll
 * drains a stream into a byte array.
 */
package com.jaltabex.volley.toolbox;

import com.jaltabex.volley.Network;
import com.jaltabex.volley.NetworkResponse;
import com.jaltabex.volley.Request;
import com.jaltabex.volley.error.ClientError;
import com.jaltabex.volley.error.ServerError;
import com.jaltabex.volley.error.TimeoutError;
import com.jaltabex.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A network performing requests over {@link HttpURLConnection} (HTTP and HTTPS).
 */
public class BasicNetwork implements Network {

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(request.getTimeoutMs());
			connection.setReadTimeout(request.getTimeoutMs());
			connection.setUseCaches(false);
			// Any method value other than POST, including unknown ones, is sent as GET.
			connection.setRequestMethod(request.getMethod() == Request.POST ? "POST" : "GET");
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = request.getBody();
			// Content-Type is set only when a body exists, so a request without a body sends no
			// content type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			int statusCode = connection.getResponseCode();
			// getResponseCode gives -1 when the reply is not valid HTTP; the IOException thrown
			// here becomes a plain VolleyError below.
			if (statusCode == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			// getErrorStream can return null; readAll then yields an empty array instead of
			// failing.
			InputStream in = statusCode >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			byte[] data = readAll(in);
			Map<String, String> headers = new HashMap<String, String>();
			// Only the first value of a repeated header survives; for example, two Set-Cookie
			// headers leave just the first.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line comes with a null key.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					headers.put(header.getKey(), header.getValue().get(0));
				}
			}

			NetworkResponse response = new NetworkResponse(statusCode, data, headers,
					statusCode == HttpURLConnection.HTTP_NOT_MODIFIED);
			// The response travels inside the error, so a caller can still read the status and
			// body of, say, a 404 through networkResponse.
			if (statusCode >= 400 && statusCode < 500) {
				throw new ClientError(response);
			}
			if (statusCode >= 500) {
				throw new ServerError(response);
			}
			return response;
		} catch (SocketTimeoutException e) {
			throw new TimeoutError();
		} catch (IOException e) {
			throw new VolleyError(e);
		} finally {
			// connection stays null when the URL is malformed or openConnection throws, so
			// disconnect is guarded.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads the stream to its end and closes it; a null stream gives no bytes. */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in == null) {
			return bytes.toByteArray();
		}
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
