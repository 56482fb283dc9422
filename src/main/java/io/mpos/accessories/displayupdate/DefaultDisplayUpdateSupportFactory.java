package io.mpos.accessories.displayupdate;

import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;

/**
 * Gives the typed view of the data of a display update.
 */
public class DefaultDisplayUpdateSupportFactory {

    /**
     * The support of a {@link DisplayUpdateType#PIN} update.
     */
    public DefaultPINDisplayUpdateSupport createPINDisplayUpdateSupport(DisplayUpdateSupport support) {
        return (DefaultPINDisplayUpdateSupport) support;
    }
}
