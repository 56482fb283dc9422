/*
 * A String-to-String HashMap that reports each put and clear to at most one registered listener,
 * after the map has changed.
 */
package com.lordevia.ezcorelib.model;

import java.util.HashMap;

public final class SessionData extends HashMap<String, String> {
    public interface SessionDataChangeListener {
        void OnValuedAdded(String key, String value);

        void OnClearData();
    }

    private SessionDataChangeListener mCallback;

    @Override
    public String put(String key, String value) {
        // Returns the previous value, while the listener gets the newly stored one, also when a
        // key is overwritten or the value is null.
        String valueAdded = super.put(key, value);

        if (mCallback != null) {
            mCallback.OnValuedAdded(key, value);
        }

        return valueAdded;
    }

    @Override
    public void clear() {
        super.clear();

        if (mCallback != null) {
            mCallback.OnClearData();
        }
    }

    public void setListener(SessionDataChangeListener callback) {
        mCallback = callback;
    }
}
