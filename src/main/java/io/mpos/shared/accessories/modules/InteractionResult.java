package io.mpos.shared.accessories.modules;

/**
 * Answer of the customer to a confirmation on the accessory.
 */
public enum InteractionResult {
    UNKNOWN,
    YES,
    CANCEL
}
