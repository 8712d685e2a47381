/*
 * Starts a local HttpServer with set endpoints for each test, then sends requests through the
 * vendored Volley queue and through the SDK's HttpUtils. It checks which thread delivers replies,
 * the POST body, the error class for each kind of failure, and the callbacks HttpUtils makes.
 * Handler threads record what arrived in a concurrent map, and the test thread waits for callbacks
 * with SdkTestSupport.idleUntil.
 */
package com.jaltabex.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.jaltabex.volley.error.ClientError;
import com.jaltabex.volley.error.ServerError;
import com.jaltabex.volley.error.TimeoutError;
import com.jaltabex.volley.error.VolleyError;
import com.jaltabex.volley.request.JsonObjectRequest;
import com.jaltabex.volley.toolbox.Volley;
import com.pelnono.sdk.SdkTestSupport;
import com.pelnono.sdk.base.callback.IUrlRequestCallBack;
import com.pelnono.sdk.base.utils.CallBackResult;
import com.pelnono.sdk.base.utils.HttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vendored Volley's rules the SDK relies on, against a throwaway local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class VolleyTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Server handler threads write this map and the test thread reads it, hence the concurrent
	 * map.
	 */
	private final Map<String, String> received = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the /slow handler until tearDown counts it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		// Port 0 asks the system for a free port, which is read back into base below; a backlog of
		// 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each exchange its own thread, so a blocked /slow handler does not
		// stall the other endpoints.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/echo", ex -> {
			received.put("body", read(ex.getRequestBody()));
			received.put("method", ex.getRequestMethod());
			// code and n are the values the first test reads back from the parsed reply.
			reply(ex, 200, "{\"code\":\"0000\",\"n\":7}");
		});
		server.createContext("/404", ex -> reply(ex, 404, "{}"));
		server.createContext("/500", ex -> reply(ex, 500, "{}"));
		server.createContext("/slow", ex -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, 200, "{}");
		});
		server.createContext("/text", ex -> reply(ex, 200, "not json"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Counts down before stop(0) so a /slow handler still waiting on the latch ends instead of
		// keeping its thread.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void postDeliversTheParsedReplyOnTheMainLooper() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		JSONObject body = new JSONObject().put("appId", "10001");

		// Method 1 is POST, as the server's recorded method confirms. The success listener stores
		// the response together with the thread that called it, so the thread can be checked.
		Volley.newRequestQueue(context).add(new JsonObjectRequest(1, base + "/echo", body,
				response -> got.add(new Object[] { response, Thread.currentThread() }), error -> got.add(error)));
		SdkTestSupport.idleUntil("the reply", () -> !got.isEmpty());

		Object[] delivered = (Object[]) got.get(0);
		assertEquals("0000", ((JSONObject) delivered[0]).getString("code"));
		assertEquals(7, ((JSONObject) delivered[0]).getInt("n"));
		// The listener ran on the main looper's thread, not on a network thread.
		assertSame(Looper.getMainLooper().getThread(), delivered[1]);
		assertEquals("POST", received.get("method"));
		// The JSONObject body arrives as its compact string form.
		assertEquals("{\"appId\":\"10001\"}", received.get("body"));
	}

	@Test
	public void errorStatusesAndSlowRepliesBecomeTheirErrors() throws Exception {
		final Map<String, VolleyError> errors = new ConcurrentHashMap<String, VolleyError>();
		RequestQueue queue = Volley.newRequestQueue(context);
		// Each lambda captures path, a new effectively final variable on every pass, so each error
		// is stored under its own path.
		for (String path : new String[] { "/404", "/500" }) {
			queue.add(new JsonObjectRequest(1, base + path, new JSONObject(), response -> {
			}, error -> errors.put(path, error)));
		}
		// The SDK's 10 s socket timeout, shortened for the test.
		queue.add(new JsonObjectRequest(1, base + "/slow", new JSONObject(), response -> {
		}, error -> errors.put("/slow", error)) {
			@Override
			public int getTimeoutMs() {
				return 300;
			}
		});
		SdkTestSupport.idleUntil("three errors", () -> errors.size() == 3);

		// 404 is checked with instanceof, but 500 by exact class, so any subclass returned for 500
		// would fail.
		assertTrue(errors.get("/404") instanceof ClientError);
		assertEquals(404, errors.get("/404").networkResponse.statusCode);
		assertEquals(ServerError.class, errors.get("/500").getClass());
		assertEquals(500, errors.get("/500").networkResponse.statusCode);
		assertTrue(errors.get("/slow") instanceof TimeoutError);
	}

	@Test
	public void doPostHandsTheErrorMessageToUrlRequestException() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// /text answers 200 with a body that is not JSON, so the reply cannot be parsed.
		new HttpUtils().doPost(context, base + "/text", new JSONObject().put("a", 1), new IUrlRequestCallBack() {
			@Override
			public void urlRequestStart(CallBackResult r) {
				calls.add("start " + r.tag + " " + r.param);
			}

			@Override
			public void urlRequestEnd(CallBackResult r) {
				calls.add("end " + r.backString);
			}

			@Override
			public void urlRequestException(CallBackResult r) {
				calls.add("exception " + r.tag + " " + r.backString);
			}
		}, null);
		// Waits for exactly two calls; the second must be the exception, not end.
		SdkTestSupport.idleUntil("the error", () -> calls.size() == 2);

		// start reports tag 0 and the posted body; the exception reports tag -1 with the
		// exception's text as backString.
		assertEquals("start 0 {\"a\":1}", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("exception -1 org.json.JSONException: "));
	}

	private static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count. Every body here is non-empty, since 0 would switch
		// HttpServer to chunked encoding.
		ex.sendResponseHeaders(status, bytes.length);
		// Closing the response stream finishes the exchange.
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
