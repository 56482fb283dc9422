package com.cybevel.network;

/**
 * Told whether the device has a network connection each time connectivity changes.
 */
public interface NetworkStateListener {
    public void onStateChanged(Boolean connected);
}
