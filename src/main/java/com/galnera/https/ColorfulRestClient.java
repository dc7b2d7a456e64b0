package com.galnera.https;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Asynchronous calls to the app's server; paths such as "user!login.action" are relative to
 * BASE_URL.
 */
public class ColorfulRestClient {

	/** The app's one server setting: system property colorful.server. */
	public static final String BASE_URL = System.getProperty("colorful.server",
			"http://203.0.113.10:8100/fruit/");

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Handlers whose answer is not delivered yet: the library reaches a handler's callbacks only
	 * through a weak reference, so a garbage collection while the answer waits in the queue would
	 * drop it.
	 */
	private static final Set<AsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + url, params, held(responseHandler));
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, held(responseHandler));
	}

	/** Holds the handler until its finish message, queued behind its answer, has been handled. */
	private static ResponseHandlerInterface held(final AsyncHttpResponseHandler h) {
		pending.add(h);
		final Handler queue = Looper.myLooper() != null ? new Handler() : null;
		return new ResponseHandlerInterface() {
			public void sendResponseMessage(HttpResponse response) throws IOException {
				h.sendResponseMessage(response);
			}

			public void sendStartMessage() {
				h.sendStartMessage();
			}

			public void sendFinishMessage() {
				h.sendFinishMessage();
				Runnable release = new Runnable() {
					public void run() {
						pending.remove(h);
					}
				};
				if (queue == null || !queue.post(release)) {
					release.run();
				}
			}

			public void sendProgressMessage(int written, int total) {
				h.sendProgressMessage(written, total);
			}

			public void sendSuccessMessage(int status, Header[] headers, byte[] body) {
				h.sendSuccessMessage(status, headers, body);
			}

			public void sendFailureMessage(int status, Header[] headers, byte[] body, Throwable error) {
				h.sendFailureMessage(status, headers, body, error);
			}

			public void sendRetryMessage() {
				h.sendRetryMessage();
			}

			public URI getRequestURI() {
				return h.getRequestURI();
			}

			public Header[] getRequestHeaders() {
				return h.getRequestHeaders();
			}

			public void setRequestURI(URI uri) {
				h.setRequestURI(uri);
			}

			public void setRequestHeaders(Header[] headers) {
				h.setRequestHeaders(headers);
			}

			public void setUseSynchronousMode(boolean sync) {
				h.setUseSynchronousMode(sync);
			}
		};
	}
}
