package io.mpos.accessories.components;

/**
 * Represents a component of an accessory.
 */
public interface AccessoryComponent {

    /**
     * Identifies which kind of component this is, PRINTER or TIPPING.
     */
    AccessoryComponentType getType();

    /**
     * @return true if the component is busy, false otherwise
     */
    boolean isBusy();
}
