/*
 * Reads and writes whole small text files as UTF-8; a missing file or a read failure gives "", and
 * write failures are only logged.
 */
package com.daltalin.yuxiang.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地保存的提醒数据（bell.txt、remind.txt），UTF-8 文本
 */
public class FileUtils {

	/**
	 * @return 文件内容；文件不存在或读取失败时为 ""
	 */
	public static String getBellData(File file) {
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoding once after all bytes are in keeps a multibyte character from being split
			// across chunks.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 写入 dir/bell.txt
	 */
	public static void saveBellData(File dir, String data) {
		saveBellData(dir, data, "bell.txt");
	}

	/**
	 * 写入 dir/fileName，覆盖原有内容
	 */
	public static void saveBellData(File dir, String data, String fileName) {
		// Creates missing parent folders first; its result is not checked, so a failure shows up
		// as the write's IOException.
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
