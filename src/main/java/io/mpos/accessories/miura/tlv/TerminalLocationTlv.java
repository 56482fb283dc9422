/*
 * Builds the terminal location TLV under tag 0x9f1c from a string, always as exactly 8 ASCII
 * characters.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TerminalLocationTlv extends MappedAlphanumericTlv {

    public static int tagValue = 0x9f1c;
    /**
     * Must stay below tagValue, which is a non-final static read during class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private TerminalLocationTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Longer input keeps its last 8 characters, so "ABCDEFGHIJ" becomes "CDEFGHIJ"; shorter input
     * is left-padded with '0'; null becomes "00000000".
     */
    public static TerminalLocationTlv fromString(String value) {
        if (value != null) {
            if (value.length() > 8) {
                value = value.substring(value.length() - 8);
            } else if (value.length() < 8) {
                String padding = "00000000";
                // The index works out to value.length(), leaving 8 - length zeros: for "123",
                // substring(3) gives "00000", so the result is "00000123".
                padding = padding.substring(8 - (8 - value.length()));
                value = padding + value;
            }
        } else {
            value = "00000000";
        }
        return new TerminalLocationTlv(EnDecodeHelper.toAscii(value));
    }

    @Override
    public String getDescription() {
        return "Designates the unique location of a terminal at a merchant";
    }
}
