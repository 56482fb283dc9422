/*
 * Result of AbstractSystemModule.getConfiguration: a set of ConfigurationItem, or an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import java.util.Set;

/**
 * Configuration read from an accessory.
 */
public interface SystemGetConfigurationListener {

    /**
     * The Set type promises no order for the items.
     */
    void success(Accessory accessory, Set<ConfigurationItem> configuration);

    void failure(Accessory accessory, MposError error);
}
