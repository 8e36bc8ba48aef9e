/*
 * Orders strings alphabetically ignoring case, so "apple" sorts before "Banana"; null arguments
 * throw.
 */
package com.daltalin.yuxiang.other;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {//排序的实现

	@Override
	public int compare(String ostr1, String ostr2) {
		   return ostr1.compareToIgnoreCase(ostr2); //对英文字母，忽略大小写，正序排列   
		   
		  }

}
