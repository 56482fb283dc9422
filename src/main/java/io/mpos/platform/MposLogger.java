package io.mpos.platform;

/**
 * provides logging for the SDK
 */
public interface MposLogger {

    /**
     * The priority is a plain int, so its scale is set by the implementation, not by this
     * interface.
     */
    void log(final int priority, final String tag, final String logMessage, final Exception e);

}
