package io.mpos.accessories.miura.chain;

/**
 * Which interface a contactless transaction ended up on: not known yet, the NFC card, or another
 * card (inserted or swiped) that the reader asked for, possibly not presented yet.
 */
public enum NfcTechnologyState {
    UNKNOWN, NFC, ALTERNATIVE_CARD, ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED
}
