/*
 * Read-only view of one accessory: its family, model type, details, connection type and state,
 * idle-screen text, battery state and level, plus a settable locale and lookup of a component by
 * its type.
 */
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;

import java.util.Locale;

/**
 * Represents an Accessory.
 */
public interface Accessory {

    AccessoryFamily getFamily();

    AccessoryType getType();

    AccessoryDetails getAccessoryDetails();

    AccessoryConnectionType getConnectionType();

    AccessoryConnectionState getConnectionState();

    String[] getIdleScreenText();

    AccessoryBatteryState getBatteryState();

    int getBatteryLevel();

    Locale getLocale();

    void setLocale(Locale locale);

    AccessoryComponent getAccessoryComponent(AccessoryComponentType type);
}
