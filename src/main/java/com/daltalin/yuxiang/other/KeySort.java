/*
 * Callback that extracts a key of type K from a value of type V.
 */
package com.daltalin.yuxiang.other;

public  interface KeySort<K,V> {
	public K getKey(V o);

}
