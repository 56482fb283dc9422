package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryCategory;
import io.mpos.accessories.AccessoryConnectionState;

/**
 * Receives what a communication module gets from its accessory.
 */
public interface CommunicationDelegate {

    void connectionStateChanged(AccessoryConnectionState state);

    void onIncomingData(byte[] data);

    AccessoryCategory getCategory();
}
