/*
 * Receives the outcome of requestConfiguration: the accessory together with either its list of
 * required configuration files or an MposError.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface AccessoryRequirementsListener {

    void success(Accessory accessory, List<WhitelistAccessoryRequirement> requiredConfigurations);
    void failure(Accessory accessory, MposError error);
    
}
