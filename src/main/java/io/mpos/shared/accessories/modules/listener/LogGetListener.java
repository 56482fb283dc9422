/*
 * Result of AbstractLogModule.getLog: either the log text or an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Log read from an accessory.
 */
public interface LogGetListener {

    void success(Accessory accessory, String log);

    void failure(Accessory accessory, MposError error);
}
