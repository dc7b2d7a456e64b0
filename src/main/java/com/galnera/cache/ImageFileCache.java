/*
 * Disk cache for bitmaps: file maps a URL to images/(md5 of the URL) under the app cache
 * directory, getImage decodes that file when it exists, and saveBitmap writes the bitmap there as
 * PNG.
 */
package com.galnera.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvinex.utils.Md5Util;
import com.galnera.base.ColorfulApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps by URL as PNG files in the app's cache directory, named by the URL's md5.
 */
public class ImageFileCache {

	private File file(String url) {
		return new File(new File(ColorfulApplication.instance.getCacheDir(), "images"),
				Md5Util.md5(url));
	}

	public Bitmap getImage(String url) {
		File f = file(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		File f = file(url);
		// Creates the images directory on first save; without it, opening the FileOutputStream
		// would fail.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
