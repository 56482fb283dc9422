/*
 * Builds an APDU with header D2 04 00 whose data is a command template holding a secure-prompt
 * TLV, a number-format TLV and, when a value was given, a numeric-data TLV. P2 is 0x01 when
 * withFlag is set and 0 otherwise. The two format bytes and the prompt bytes are only stored at
 * construction and become TLVs each time build runs.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.NumberFormatTlv;
import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.SecurePromptTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class NumericRequestBuilder extends MiuraRequestMessage {
    /**
     * Two public six-byte constants that differ only in their fourth byte.
     */
    public static final byte[] CONFIG_A = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x23,
            (byte) 0x00, (byte) 0x00};
    public static final byte[] CONFIG_B = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x2D,
            (byte) 0x00, (byte) 0x00};
    private final byte firstByte;
    private final byte secondByte;
    private boolean hasNumericValue = false;
    private final boolean withFlag;
    private final byte[] data;
    private int numericValue;

    public NumericRequestBuilder(byte fbyte, byte bbyte, Integer value, boolean withFlag, byte[] data) {
        this.firstByte = fbyte;
        this.secondByte = bbyte;
        this.withFlag = withFlag;
        this.data = data;

        // A null value means no numeric-data TLV is added; hasNumericValue records this because
        // the int field cannot hold null.
        if (value != null) {
            hasNumericValue = true;
            this.numericValue = value.intValue();
        } else {
            hasNumericValue = false;
        }
    }

    @Override
    public ApduCommand buildCommand() {
        SecurePromptTlv secure = SecurePromptTlv.fromBytes(data);

        NumberFormatTlv numberFormat = NumberFormatTlv.create(firstByte, secondByte);
        ConstructedTlv command = new CommandTemplateTlv(secure, numberFormat);

        // The order is fixed: prompt, then format, then the optional value appended last.
        if (hasNumericValue) {
            command.addItem(NumericDataTlv.fromInt(numericValue));
        }
        byte[] commandTemplate = command.serialize();
        return command((byte) 0xD2, (byte) 0x04, (byte) 0x00, withFlag ? (byte) 1 : 0, commandTemplate);
    }
}
