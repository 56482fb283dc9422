/*
 * Abstract system operations of a payment accessory: initializing it, reading its information and
 * configuration, restarting it, and installing configuration, software or firmware. Each operation
 * reports through its own listener.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import java.util.List;

/**
 * Information, configuration and software of a payment accessory.
 */
public abstract class AbstractSystemModule extends AbstractModule {

    public AbstractSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void initialize(SystemInitializeListener listener);

    public abstract void getInformation(SystemGetInformationListener listener);

    public abstract void getConfiguration(SystemGetConfigurationListener listener);

    public abstract void restart(SystemRestartListener listener);

    /**
     * Takes a list of whitelist requirements; success hands back the requirements and a restart
     * flag.
     */
    public abstract void setConfiguration(List<WhitelistAccessoryRequirement> configuration, SystemSetConfigurationListener listener);

    /**
     * setSoftware and setFirmware share SystemSetSoftwareListener, whose failure callback also
     * receives the requirements list.
     */
    public abstract void setSoftware(List<WhitelistAccessoryRequirement> software, SystemSetSoftwareListener listener);

    public abstract void setFirmware(List<WhitelistAccessoryRequirement> firmware, SystemSetSoftwareListener listener);
}
