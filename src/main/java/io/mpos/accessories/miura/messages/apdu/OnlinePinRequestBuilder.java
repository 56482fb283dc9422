/*
 * Builds an APDU with header de d6 01 whose data is a command template of five TLVs. They are the
 * authorised amount, the application label, masked track 2 from the raw bytes, the currency code
 * and the currency exponent. P2 is 0x01 when the flag is set and 0x00 otherwise. All fields are
 * stored as given and converted only when build runs.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.MaskedTrack2Tlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class OnlinePinRequestBuilder extends MiuraRequestMessage{
    private  String amount;
    private  String currencyCode;
    private  String currencyExponent;
    private boolean flag;
    private String applicationLabel;
    private byte[] data;

    public OnlinePinRequestBuilder(String amount, String currencyCode, String currencyExponent, boolean flag, String applicationLabel, byte[] data){
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
        this.flag = flag;
        this.applicationLabel = applicationLabel;
        this.data = data;
    }


    @Override
    protected ApduCommand buildCommand() {
        // Items are serialized in the order they are appended, so reordering these calls changes
        // the bytes sent.
        ConstructedTlv command = new CommandTemplateTlv();
        command.addItem(TagAmountAuthorized.create(amount));
        // The label alone passes through the ASCII conversion first, while the other strings go
        // straight to their tag factories.
        command.addItem(TagApplicationLabel.create(EnDecodeHelper.toAscii(applicationLabel)));
        command.addItem(MaskedTrack2Tlv.fromBytes(data));
        command.addItem(TagTransactionCurrencyCode.create(currencyCode));
        command.addItem(TagTransactionCurrencyExponent.create(currencyExponent));

        byte[] commandByte = command.serialize();

        return command((byte) 0xde, (byte) 0xd6, (byte) 0x01, flag ?  (byte) 1 : (byte) 0, commandByte);
    }
}
