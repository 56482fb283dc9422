/*
 * Options used to create an accessory: the family and connection type are read-only, while
 * idle-screen text, filters and locale can be changed.
 */
package io.mpos.accessories;

import io.mpos.shared.accessories.AccessoryOptionsFilters;

import java.util.Locale;

/**
 * Represents the options to create an accessory.
 */
public interface AccessoryOptions {

    AccessoryFamily getFamily();

    AccessoryConnectionType getConnectionType();

    String[] getIdleScreenText();

    void setIdleScreenText(String[] value);

    AccessoryOptionsFilters getFilters();

    void setFilters(AccessoryOptionsFilters filters);

    Locale getLocale();

    void setLocale(Locale locale);

}
