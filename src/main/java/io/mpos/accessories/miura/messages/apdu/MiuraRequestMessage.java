package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * Base for request messages. Subclasses supply only the APDU, and build wraps its serialized
 * bytes in a MiuraRequest whose first argument is zero.
 */
public abstract class MiuraRequestMessage implements ApduRequest {

    @Override
    public MiuraRequest build() {
        ApduCommand command = buildCommand();
        return new MiuraRequest((byte) 0, command.serialize());
    }

    protected ApduCommand command(byte cla, byte ins, byte p1, byte p2) {
        return new ApduCommand(cla, ins, p1, p2);

    }

    protected ApduCommand command(byte cla, byte ins, byte p1, byte p2, byte data) {
        return new ApduCommand(cla, ins, p1, p2, data);

    }

    protected ApduCommand command(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        return new ApduCommand(cla, ins, p1, p2, data);

    }

    protected ApduCommand command(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        return new ApduCommand(cla, ins, p1, p2, data, le);

    }

    /**
     * This runs anew on every build call, so fields are read at serialization time rather than
     * at construction.
     */
    protected abstract ApduCommand buildCommand();
}
