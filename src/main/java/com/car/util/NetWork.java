package com.car.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvinex.utils.HttpUrlCon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 洗车模块的网络请求（阻塞，须在子线程调用）
 */
public class NetWork {

	/** 当前是否有可用的网络连接 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GET，返回响应体（没有内容时为 ""） */
	public static String get(String url) throws IOException {
		return request(url, "GET", null);
	}

	/** POST 一段文本，返回响应体 */
	public static String sendPost(String url, String body) throws IOException {
		return request(url, "POST", body == null ? "" : body);
	}

	private static String request(String url, String method, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(12000);
			conn.setRequestMethod(method);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return in == null ? "" : HttpUrlCon.read(in);
		} finally {
			conn.disconnect();
		}
	}
}
