package tools.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map that keeps its keys in insertion order and gives keys and values as lists. A put of an
 * existing key replaces the value and keeps the key's position.
 */
public class IndexedTreeMap<K, V> {

	private final ArrayList<K> keys = new ArrayList<K>();
	private final HashMap<K, V> map = new HashMap<K, V>();

	/** Returns the value replaced, null if the key is new. */
	public V put(K key, V value) {
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		return map.put(key, value);
	}

	/** Value of the key (never looked up by position). */
	public V get(Object key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public int size() {
		return keys.size();
	}

	/** Keys in insertion order (a copy). */
	public List<K> keys() {
		return new ArrayList<K>(keys);
	}

	/** Values in key order (a copy). */
	public List<V> values() {
		ArrayList<V> res = new ArrayList<V>();
		for (K k : keys) {
			res.add(map.get(k));
		}
		return res;
	}

	/** Value of the last inserted key, null when empty. */
	public V getLastValue() {
		return keys.isEmpty() ? null : map.get(keys.get(keys.size() - 1));
	}

	/** Removes the entry at position index and returns its value. */
	public V remove(int index) {
		return map.remove(keys.remove(index));
	}
}
