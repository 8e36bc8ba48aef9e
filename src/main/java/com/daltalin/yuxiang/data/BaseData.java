/*
 * Holds a status, a message and a data string as public mutable fields.
 */
package com.daltalin.yuxiang.data;

public class BaseData {
	public String status;
	public String message;
	public String data;
}
