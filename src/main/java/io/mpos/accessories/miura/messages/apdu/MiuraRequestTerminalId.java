/*
 * Builds an APDU with header de d2 00 00 whose data is the serialized command template holding a
 * single terminal-location TLV made from the stored string.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.TerminalLocationTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestTerminalId extends MiuraRequestMessage {

    private final String terminalId;

    public MiuraRequestTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public ApduCommand buildCommand() {
        // The string is converted anew on every build, not at construction.
        TerminalLocationTlv terminal = TerminalLocationTlv.fromString(terminalId);
        ConstructedTlv terminalTemplate = new CommandTemplateTlv(terminal);
        byte[] bytes = terminalTemplate.serialize();
        return command((byte) 0xde, (byte) 0xd2, (byte) 0x00, (byte) 0x00, bytes);
    }
}
