package com.elvinex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrefen.life.consumer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The local area database: DB_PATH/local.db, copied from R.raw.local when absent.
 * ColorfulApplication sets DB_PATH to the app's databases directory.
 */
public class DBManager {

	public static String DB_PATH;

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = new File(DB_PATH, "local.db");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream in = context.getResources().openRawResource(R.raw.local);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
