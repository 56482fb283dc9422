/*
 * Marks whether a chain handler runs normally or awaits a transaction abort.
 */
package io.mpos.accessories.miura.chain;

public enum ChainState {
    NORMAL, AWAITING_TRANSACTION_ABORT
}
