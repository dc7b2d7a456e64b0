package com.galnera.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galnera.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared handler: every message sent to it reaches onHanleMessage of each live BaseActivity,
 * on the main thread whichever thread sent it.
 */
public class ColorfulHandler extends Handler implements IColorful {

	private static final List<BaseActivity> LIVE = new ArrayList<BaseActivity>();

	public ColorfulHandler() {
		super(Looper.getMainLooper());
	}

	/** Called on the main thread by BaseActivity.onCreate and onDestroy. */
	public static void register(BaseActivity activity, boolean live) {
		if (live) {
			LIVE.add(activity);
		} else {
			LIVE.remove(activity);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		for (BaseActivity activity : new ArrayList<BaseActivity>(LIVE)) {
			activity.onHanleMessage(msg);
		}
	}
}
