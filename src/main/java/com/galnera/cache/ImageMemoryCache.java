/*
 * In-memory bitmap cache keyed by URL. The LruCache is static and created once by the first
 * constructor call; later instances reuse it, so every instance reads and writes the same entries.
 */
package com.galnera.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL in memory, shared by every LoadImageTask; a quarter of the app's memory class.
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> sCache;

	public ImageMemoryCache(Context context) {
		// The class lock keeps two threads constructing at once from both creating a cache.
		synchronized (ImageMemoryCache.class) {
			if (sCache == null) {
				int memClass = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The limit counts bytes: with a memory class of 64, 1024*1024*64/4 = 16,777,216
				// bytes, and the least recently used bitmaps are evicted beyond that.
				sCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 4) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		return sCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		sCache.put(url, bitmap);
	}
}
