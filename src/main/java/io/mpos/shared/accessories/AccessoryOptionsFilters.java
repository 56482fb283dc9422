package io.mpos.shared.accessories;

/**
 * Container holding specific information on how to connect to an accessory.
 *
 */
public abstract class AccessoryOptionsFilters {
}
