package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * The Builder class for the {@link AccessoryParameters} class.
 */
public class AudioJackBuilder {

    /**
     * Package-private so the AccessoryParameters constructor can read them directly.
     */
    AccessoryFamily accessoryFamily;
    Locale locale;
    String[] idleText;

    AudioJackBuilder(AccessoryFamily accessoryFamily) {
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
    public AudioJackBuilder idleText(String[] idleText) {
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
    public AudioJackBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }
}
