/*
 * Keeps a forward and a reverse HashMap in step so values are found by key and keys by value;
 * every method locks the instance.
 */
package io.mpos.collections;

import java.util.HashMap;
import java.util.Map;

public class BiMap<K, V> {
    private Map<K,V> forwardMap = new HashMap<>();
    private Map<V,K> reverseMap = new HashMap<>();

    public synchronized V get(K key) {
        return this.forwardMap.get(key);
    }

    public synchronized void put(K key, V value) {
        V oldValue = this.forwardMap.put(key, value);
        // Replacing a key's value drops the old value's reverse entry, so put(a,1) then put(a,2)
        // leaves getKey(1) null.
        if (oldValue != null) {
            this.reverseMap.remove(oldValue);
        }
        this.reverseMap.put(value, key);
    }

    public synchronized K getKey(V value) {
        return this.reverseMap.get(value);
    }

}
