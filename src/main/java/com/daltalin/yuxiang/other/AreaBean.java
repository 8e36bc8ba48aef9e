/*
 * Pairs one area's name with its code string, as filled by pauserAreas.
 */
package com.daltalin.yuxiang.other;

public class AreaBean {
	public String name;
	public String code;
}
