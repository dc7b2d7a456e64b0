package com.car.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DigestUtil {

	/** 文件内容的 Base64（不换行）；path 为 null 或文件不存在时为 "" */
	public static String encodeBase64File(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			return "";
		}
		FileInputStream in = new FileInputStream(path);
		byte[] data = new byte[(int) new File(path).length()];
		int read = 0;
		while (read < data.length) {
			int n = in.read(data, read, data.length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		in.close();
		return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
	}
}
