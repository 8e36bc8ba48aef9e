/*
 * Stateless helpers for checking phone numbers and e-mail addresses, URL encoding, rendering
 * timestamps as relative or chat-style text, and summing a folder's size into readable text. The
 * time helpers take epoch milliseconds, the chat ones as decimal strings.
 */
package com.daltalin.yuxiang.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、时间与文件大小的工具方法
 */
public class StringUtils {

	/**
	 * Durations in milliseconds, shared by the relative-time and chat-gap checks.
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * null, "" and text of only whitespace count as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 11-digit mainland mobile number starting with 1[3-9].
	 */
	public static boolean isMobileNO(String mobiles) {
		// Throws NullPointerException on null; the pattern must cover the whole string, so
		// "13000000000" passes and "+8613000000000" fails.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static String toURLEncoded(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The JVM always supports UTF-8, so this fallback is not reached in practice.
			return s;
		}
	}

	public static String toURLDecoded(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return s;
		}
	}

	/**
	 * 距今多久：刚刚、x分钟前、x小时前、x天前，30天以上显示日期
	 */
	public static String getLongTime(long millis) {
		// A time in the future gives a negative diff and so shows "刚刚".
		long diff = System.currentTimeMillis() - millis;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division rounds down: 119 minutes ago falls to the next branch and shows
			// 1小时前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		// From 30 days on, the date is formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 聊天时间：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	 */
	public static String getChatDate(String millisText) {
		// Throws NumberFormatException on a non-numeric string.
		long millis = Long.parseLong(millisText);
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date.getTime());
		if (now.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date.getTime());
		}
		// Day-of-year difference within the same year; a future time gives a negative count and
		// falls through to MM-dd HH:mm. On 1 January, 31 December of last year shows the full date
		// because the year check comes first.
		int days = now.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date.getTime());
	}

	/**
	 * True when the two messages are more than five minutes apart, i.e. the current one needs its
	 * own time label.
	 */
	public static boolean getChatDateisClose(String current, String previous) {
		// Absolute difference, so the argument order does not matter; exactly five minutes apart
		// returns false.
		return Math.abs(Long.parseLong(current) - Long.parseLong(previous)) > 5 * MINUTE;
	}

	/**
	 * 目录下所有文件的总大小，例如 "1.50MB"；目录不存在时为 "0B"
	 */
	public static String getFileSize(File dir) {
		// A missing folder is neither a file nor listable, so its size is 0 and the result is
		// "0B".
		long size = getDirSize(dir);
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// E.g. 1536 bytes gives "1.50KB".
			return String.format(Locale.CHINA, "%.2fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.CHINA, "%.2fMB", size / (1024f * 1024));
		}
		return String.format(Locale.CHINA, "%.2fGB", size / (1024f * 1024 * 1024));
	}

	private static long getDirSize(File file) {
		// A plain file is accepted too and gives that file's length.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a missing or unreadable folder, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}
}
