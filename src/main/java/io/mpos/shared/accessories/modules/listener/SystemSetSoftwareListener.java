/*
 * Result listener shared by AbstractSystemModule.setSoftware and setFirmware.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import java.util.List;

/**
 * Outcome of installing firmware or software on an accessory.
 */
public interface SystemSetSoftwareListener {

    void success(Accessory accessory, List<WhitelistAccessoryRequirement> requirements, boolean restartRequired);

    /**
     * This failure callback also receives the requirements list, unlike the one in
     * SystemSetConfigurationListener.
     */
    void failure(Accessory accessory, List<WhitelistAccessoryRequirement> requirements, MposError error);
}
