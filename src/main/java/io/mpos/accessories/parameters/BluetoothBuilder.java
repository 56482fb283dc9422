package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * The Builder class for the {@link AccessoryParameters} class.
 */
public class BluetoothBuilder {

    /**
     * Package-private so the AccessoryParameters constructor can read them directly.
     */
    AccessoryFamily accessoryFamily;
    Locale locale;
    String[] idleText;
    String bluetoothAddressPrefix;
    String bluetoothNamePrefix;

    BluetoothBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * Creates an {@link AccessoryParameters} instance.
     *
     * @return an instance of the {@link AccessoryParameters}
     */
    public AccessoryParameters build() {

        // Only the family is required; a null locale or idle text is passed on as null.
        if (accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }

        return new AccessoryParameters(this);
    }

    /**
     * Set the text you want to be shown on idle screen.
     *
     * @param idleText the texts you want to be shown on idle screen
     * @return the builder
     */
    public BluetoothBuilder idleText(String[] idleText) {
        // Stored by reference, not copied.
        this.idleText = idleText;
        return this;
    }

    /**
     * Set the {@link Locale} you want to be applied to configure the terminal.
     *
     * @param locale the {@link Locale} to be applied
     * @return the builder
     */
    public BluetoothBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Only accessories whose Bluetooth address starts with the prefix are used.
     */
    public BluetoothBuilder bluetoothAddressPrefix(String bluetoothAddressPrefix) {
        this.bluetoothAddressPrefix = bluetoothAddressPrefix;
        return this;
    }

    /**
     * Only accessories whose Bluetooth name starts with the prefix are used.
     */
    public BluetoothBuilder bluetoothNamePrefix(String bluetoothNamePrefix) {
        this.bluetoothNamePrefix = bluetoothNamePrefix;
        return this;
    }
}
