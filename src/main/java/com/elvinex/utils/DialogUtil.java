package com.elvinex.utils;

import android.app.ProgressDialog;

/**
 * The shared progress dialog; dismissing is safe when none is showing.
 */
public class DialogUtil {

	private static ProgressDialog mProgressDialog;

	public static void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
