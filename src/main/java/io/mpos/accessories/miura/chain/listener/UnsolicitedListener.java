package io.mpos.accessories.miura.chain.listener;

/**
 * Handed to an UnsolicitedHandler by whoever waits on the reader's unsolicited messages.
 */
public interface UnsolicitedListener {
}
