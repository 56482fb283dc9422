package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.messages.MiuraRequest;

/**
 * A request to the reader that builds into the frame to send.
 */
public interface ApduRequest {
    MiuraRequest build();
}
