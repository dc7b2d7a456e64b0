package com.elvinex.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches content://sms/ (registered by the caller) and puts the verification code of the
 * newest inbox message into the EditText.
 */
public class GetSmsContent extends ContentObserver {

	private static final Pattern CODE = Pattern.compile("\\d{4,6}");

	private Activity activity;
	private EditText editText;

	public GetSmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			Matcher m = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
			if (m.find()) {
				editText.setText(m.group());
			}
		}
		cursor.close();
	}
}
