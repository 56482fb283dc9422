package io.mpos.accessories.miura.chain;

/**
 * Which P2PE command a P2PEChainHandler sends: import the keys, or initialise the key exchange.
 */
public enum ChainOperationType {
    INITIALIZE, IMPORT
}
