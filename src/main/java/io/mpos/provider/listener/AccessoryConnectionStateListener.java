package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of connecting to, disconnecting from and cancelling the connection to an accessory.
 */
public interface AccessoryConnectionStateListener extends MposListener {

    void onAccessoryConnectSuccess(Accessory accessory);

    void onAccessoryConnectFailure(MposError error);

    void onAccessoryDisconnectSuccess(Accessory accessory);

    void onAccessoryDisconnectFailure(Accessory accessory, MposError error);

    void onAccessoryCancelConnectSuccess(Accessory accessory);

    void onAccessoryCancelConnectFailure(Accessory accessory, MposError error);
}
