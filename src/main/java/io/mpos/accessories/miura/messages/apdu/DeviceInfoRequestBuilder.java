/*
 * Builds a request whose APDU is the fixed header d0 02 00 00, carrying no data or parameters.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class DeviceInfoRequestBuilder extends MiuraRequestMessage {


    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0x02, (byte) 0x00, (byte) 0x00);
    }
}
