/*
 * Named, serializable string-to-string map: put stores a value under a key and replaces any
 * earlier value, and get returns null for a key never stored.
 */
package com.cybevel.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class ParameterMap implements Serializable {
    private static final long serialVersionUID = 0L;
    private HashMap<String, String> entries = new HashMap<>();

    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public String get(String key) {
        return entries.get(key);
    }

    /**
     * Returns the map's live key view, so keys added by later puts show up in it.
     */
    public Set<String> keys() {
        return entries.keySet();
    }

    public int size() {
        return entries.size();
    }
}
