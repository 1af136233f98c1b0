/*
 * A mutable key and value pair that can be used wherever a Map.Entry is expected. setValue
 * replaces the value and returns the one it held before.
 */
package com.melvetia.autobuild.antcore;

import java.util.Map;

/**
 * A property: a key and its value.
 */
public class Prop<K, V> implements Map.Entry<K, V> {

	private K key;
	private V value;

	public Prop(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}
}
