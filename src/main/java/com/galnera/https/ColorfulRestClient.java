package com.galnera.https;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous calls to the app's server; paths such as "user!login.action" are relative to
 * BASE_URL.
 */
public class ColorfulRestClient {

	/** The app's one server setting: system property colorful.server. */
	public static final String BASE_URL = System.getProperty("colorful.server",
			"http://203.0.113.10:8100/fruit/");

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}
}
