package com.elvinex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking POST of a JSON body; run it off the main thread. Returns the response body, or null
 * when the request fails.
 */
public class HttpUrlCon {

	public String post(String url, String body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(12000);
			con.setReadTimeout(12000);
			con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return read(con.getInputStream());
		} catch (Exception e) {
			LogUtil.showNet("post " + url + " failed: " + e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
