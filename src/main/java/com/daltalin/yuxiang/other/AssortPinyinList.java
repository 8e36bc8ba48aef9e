package com.daltalin.yuxiang.other;

import com.daltalin.yuxiang.data.User;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Users grouped by the first pinyin letter of their nickname, "#" for a nickname that does not
 * start with a Chinese character or a Latin letter.
 */
public class AssortPinyinList {
	private HashList<String, User> hashList = new HashList<String, User>(new KeySort<String, User>() {
		@Override
		public String getKey(User user) {
			return getFirstChar(user.getUser_nickname());
		}
	});

	public HashList<String, User> getHashList() {
		return hashList;
	}

	public String getFirstChar(String value) {
		String pinyin = getPinyin(value.trim());
		if (pinyin.length() > 0) {
			String first = pinyin.substring(0, 1).toUpperCase();
			if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
				return first;
			}
		}
		return "#";
	}

	/**
	 * Each Chinese character becomes its first reading without the tone digit, e.g. "张三" gives
	 * "zhangsan"; other characters stay as they are.
	 */
	public String getPinyin(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].replaceAll("[0-9]", ""));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
