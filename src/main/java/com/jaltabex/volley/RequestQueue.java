package com.jaltabex.volley;

import com.jaltabex.volley.error.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests through a {@link Network} on worker threads and hands the results to a
 * {@link ResponseDelivery}.
 */
public class RequestQueue {

	private final Network mNetwork;

	private final ResponseDelivery mDelivery;

	/** Idle worker threads end after a minute. */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public RequestQueue(Network network, ResponseDelivery delivery) {
		mNetwork = network;
		mDelivery = delivery;
	}

	/**
	 * Performs the request off the calling thread; its response or error is delivered
	 * through the ResponseDelivery.
	 */
	public <T> Request<T> add(final Request<T> request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NetworkResponse networkResponse = mNetwork.performRequest(request);
					mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
				} catch (VolleyError error) {
					mDelivery.postError(request, error);
				}
			}
		});
		return request;
	}
}
