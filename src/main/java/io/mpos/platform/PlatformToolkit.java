/*
 * Gathers platform services that other SDK parts reach through one object: logging, event
 * dispatch, device details, asset loading and localization, plus building accessory options and
 * accessories.
 */
package io.mpos.platform;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * provides some basic functions of the platform to other SDK components
 */
public interface PlatformToolkit {

    boolean isDebugBuild();

    MposLogger getLogger();

    EventDispatcher getEventDispatcher();

    DeviceInformation getDeviceInformation();

    AssetsLoader getAssetsLoader();

    LocalizationToolbox getLocalizationToolbox();

    /**
     * Deprecated overload that builds options from a family alone, where the next one takes full
     * parameters.
     */
    @Deprecated
    AccessoryOptions createAccessoryOptions(final AccessoryFamily accessoryFamily);

    AccessoryOptions createAccessoryOptions(final AccessoryParameters accessoryParameters);

    AccessoryOptionsFactory getAccessoryOptionsFactory();

    /**
     * Takes options such as those the overloads above return.
     */
    Accessory createAccessory(final AccessoryOptions accessoryOptions);

}
