package com.daltalin.yuxiang.other;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key that keySort gives each of them; keys keep the order of their
 * first value until sortKeyComparator reorders them.
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V v) {
		K key = keySort.getKey(v);
		if (!map.containsKey(key)) {
			keyArr.add(key);
			map.put(key, new ArrayList<V>());
		}
		map.get(key).add(v);
	}

	public int size() {
		return keyArr.size();
	}

	public K getKeyIndex(int key) {
		return keyArr.get(key);
	}

	public List<V> getValueListIndex(int key) {
		return map.get(getKeyIndex(key));
	}

	public V getValueIndex(int key, int value) {
		return getValueListIndex(key).get(value);
	}

	/**
	 * -1 when no value has this key.
	 */
	public int indexOfKey(K k) {
		return keyArr.indexOf(k);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}
}
