/*
 * Fetches one image over HTTP on the calling thread, so it must run off Android's main thread; a
 * non-200 status, any exception or undecodable bytes all give null.
 */
package com.galnera.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download; null when the request or the decoding fails.
 */
public class ImageGetFromHttp {

	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 10 seconds before a timeout exception ends
			// the attempt with null.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return, so the connection is
			// disconnected each time.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
