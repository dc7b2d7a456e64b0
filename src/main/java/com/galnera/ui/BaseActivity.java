/*
 * Common base for screens: onCreate takes the shared image loader and display options from
 * AdapterBase and registers the screen with ColorfulHandler, and onDestroy unregisters it, so
 * subclasses must call both super methods. Messages from the screen's own mHandler and from
 * ColorfulHandler both end in onHanleMessage, which subclasses override; the base only logs the
 * message code. openActivity and showToast are shortcuts for starting screens and showing short
 * toasts.
 */
package com.galnera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvinex.utils.LogUtil;
import com.galnera.adapter.AdapterBase;
import com.galnera.base.ColorfulHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens. Sets no content: subclasses call requestWindowFeature after
 * super.onCreate.
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/** Delivers this screen's own messages to onHanleMessage. */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHanleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = AdapterBase.sharedImageLoader(this);
		options = AdapterBase.displayOptions();
		ColorfulHandler.register(this, true);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate; skipping it would leave the destroyed activity
		// registered.
		ColorfulHandler.register(this, false);
		super.onDestroy();
	}

	/** Messages of mHandler and of the shared ColorfulHandler arrive here. */
	public void onHanleMessage(Message msg) {
		// Logs the class's simple name and msg.what, for example "MeActivity message 3".
		LogUtil.showLog(getClass().getSimpleName() + " message " + msg.what);
	}

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void openActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		// A null bundle adds no extras, so the one-argument openActivity starts a plain intent.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
