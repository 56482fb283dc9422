package io.mpos.platform;

/**
 * Runs listener callbacks on the thread the integrating app expects them on.
 */
public interface EventDispatcher {

    void fire(Runnable runnable);
}
