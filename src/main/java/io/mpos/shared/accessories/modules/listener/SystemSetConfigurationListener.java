/*
 * Result of AbstractSystemModule.setConfiguration.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import java.util.List;

/**
 * Outcome of installing configuration files on an accessory.
 */
public interface SystemSetConfigurationListener {

    /**
     * Hands back the requirements and whether a restart is required.
     */
    void success(Accessory accessory, List<WhitelistAccessoryRequirement> requirements, boolean restartRequired);

    /**
     * Unlike SystemSetSoftwareListener, this failure callback does not receive the requirements.
     */
    void failure(Accessory accessory, MposError error);
}
