/*
 * Maps each reader interface constant to a fixed display label, which getLabel returns.
 */
package io.mpos.accessories.miura.messages.response;

public enum InterfaceType {
    HARDWARE("Hardware"),
    SMART_CARD("Smartcard"),
    CONTACT_LESS("Contactless"),
    SERIAL("Serial");

    String label;

    InterfaceType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
