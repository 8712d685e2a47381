package com.jaltabex.volley;

import android.os.Handler;

import com.jaltabex.volley.error.VolleyError;

/**
 * Delivers responses and errors by posting them to a Handler, usually the main looper's.
 */
public class ExecutorDelivery implements ResponseDelivery {

	private final Handler mHandler;

	/**
	 * @param handler {@link Handler} to post responses on
	 */
	public ExecutorDelivery(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void postResponse(Request<?> request, Response<?> response) {
		postResponse(request, response, null);
	}

	@Override
	public void postResponse(final Request<?> request, final Response<?> response,
			final Runnable runnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(request, response);
				if (runnable != null) {
					runnable.run();
				}
			}
		});
	}

	@Override
	public void postError(Request<?> request, VolleyError error) {
		postResponse(request, Response.error(error), null);
	}

	/** Hands a successful result to the request's listener, otherwise its error. */
	@SuppressWarnings("unchecked")
	private static <T> void deliver(Request<T> request, Response<?> response) {
		if (response.isSuccess()) {
			request.deliverResponse((T) response.result);
		} else {
			request.deliverError(response.error);
		}
	}
}
