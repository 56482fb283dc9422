package io.mpos.provider.listener;

/**
 * Marker for every listener the provider delivers its events to.
 */
public interface MposListener {
}
