/*
 * AsyncTask that finds a bitmap by URL in a memory cache, then a file cache, then the network, and
 * shows it in an ImageView or a CircleImageView, never larger than a target size. execute must be
 * given three strings: width, height and URL. Handler messages drive an optional ProgressBar.
 * Message 1 is sent just before a download starts and repeats every 800 ms, stepping progress by
 * 10 and wrapping at 100. Message 2 is sent after onPostExecute and hides the bar, ending the
 * loop.
 */
package com.galnera.https;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.car.view.CircleImageView;
import com.galnera.cache.ImageFileCache;
import com.galnera.cache.ImageGetFromHttp;
import com.galnera.cache.ImageMemoryCache;

/**
 * 异步加载图片
 * 
 */
@SuppressLint("HandlerLeak")
public class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView imageView;
	private CircleImageView circleImageView;
	private boolean isCircle = false;
	private String imgUrl;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private Bitmap bitmap;
	private Context context;
	
	private Bitmap defaultBmp;
	
	private int destWidth;
	private int destHeight;
	
	/**
	 * Cleared by message 2, which stops message 1 from rescheduling itself.
	 */
	private boolean isLoading = true;
	private ProgressBar bar =null;
	private Handler handler = null;	

	public LoadImageTask(Context context) {
		this.context = context;
		initCacheUtill(context);
		// A no-argument Handler binds to the constructing thread's looper, so the task must be
		// built on a looper thread such as the UI thread.
		handler = new LoadHandler();
	}
	
	public LoadImageTask(Context context, Handler handler,  ImageView imageView, ProgressBar bar ) {
		initCacheUtill(context);
		this.context = context;
		this.imageView = imageView;
		this.bar = bar;
		// A supplied handler replaces LoadHandler entirely. Messages 1 and 2 then go to it, and
		// the bar moves only if that handler acts on them.
		if(handler != null){
			this.handler = handler;
		}else{
			this.handler = new LoadHandler();
		}
	}
	
	
	public LoadImageTask(Context context, ImageView imageView) {
		initCacheUtill(context);
		this.context = context;
		this.imageView = imageView;
		handler = new LoadHandler();
	}
	
	public LoadImageTask(Context context, ImageView imageView, int defaultRes) {
		initCacheUtill(context);
		this.context = context;
		handler = new LoadHandler();
		this.imageView = imageView;
		// Shown at once as a placeholder and recycled after the real image is set.
		defaultBmp = BitmapFactory.decodeResource(context.getResources(),defaultRes);
		if(defaultBmp != null){
			imageView.setImageBitmap(defaultBmp);
		}
	}
	
	public LoadImageTask(Context context, CircleImageView imageView) {
		initCacheUtill(context);
		this.context = context;
		circleImageView = imageView;
		isCircle = true;
		handler = new LoadHandler();
	}
	

	private void initCacheUtill(Context context) {
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Non-numeric strings throw NumberFormatException on the background thread, and fewer than
		// three params throw ArrayIndexOutOfBoundsException.
		destWidth = Integer.valueOf(params[0]);
		destHeight = Integer.valueOf(params[1]);
		imgUrl = params[2];
		bitmap = getBitmap(imgUrl);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			int y = 0;
			int x = 0;
			int sourceHeight = result.getHeight();
			int sourceWidth = result.getWidth();
			if (sourceHeight > destHeight) {
				y = (sourceHeight - destHeight)/2;
			}
			if (sourceWidth > destWidth) {
				x = (sourceWidth - destWidth)/2;
			}
			// Each side is the smaller of target and source, and the image is scaled, not cropped,
			// so its aspect ratio can change. For example, a 400x300 source with target 500x200
			// becomes 400x200.
			Bitmap destBitmap = Bitmap.createScaledBitmap(result,
					destWidth > result.getWidth() ? result.getWidth()
							: destWidth,
					destHeight > result.getHeight() ? result.getHeight()
							: destHeight, true);
			if(isCircle){
				circleImageView.setImageBitmap(destBitmap);
			}else if(imageView != null){
				imageView.setImageBitmap(destBitmap);
			}
			if(defaultBmp != null){
				defaultBmp.recycle();
				defaultBmp = null;
			}
		}
		// Sent even when no bitmap was obtained, so the bar is still hidden.
		handler.sendEmptyMessage(2);
	}

	/**
	 * 获取图片
	 */
	public Bitmap getBitmap(String url) {
		// A file-cache hit is copied into memory, and a download is stored in both caches. A
		// failed download is not cached, so the next call tries the network again.
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = fileCache.getImage(url);
			if (bitmap == null) {
				// Sent from the background thread; the handler runs it on its own looper.
				handler.sendEmptyMessage(1);
				bitmap = ImageGetFromHttp.downloadBitmap(url);
				if (bitmap != null) {
					fileCache.saveBitmap(bitmap, url);
					memoryCache.addBitmapToCache(url, bitmap);
				}
			}else{
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}	
	
	class LoadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(isLoading){
					if(bar != null){
						bar.setVisibility(View.VISIBLE);
						// With progress at 90 the next tick sets 100, and the tick after that
						// resets it to 0.
						int p = bar.getProgress();
						if(p >= 100){
							bar.setProgress(0);
						}else{
							bar.setProgress(p +10);
						}
						handler.sendEmptyMessageDelayed(1, 800);
					}
				}
				break;
			case 2:
				if(bar != null){
					bar.setVisibility(View.GONE);
					isLoading = false;
				}
				break;
			}
		}
	}

}
