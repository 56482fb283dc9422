package io.mpos.shared.helper;

/**
 * Receives every message the SDK logs (see {@link Log#registerCallback}).
 */
public interface LogCallback {

    void newLogMessage(Log.LogMessage message);
}
