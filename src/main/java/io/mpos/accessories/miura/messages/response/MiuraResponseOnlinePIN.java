/*
 * Turns an online PIN reply into two hex strings: the PIN block from tag A and key data from tag
 * B. Validation runs first. If the reply has no TLV data, the constructor stops there and both
 * getters return null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.OnlinePinBlockATlv;
import io.mpos.accessories.miura.tlv.OnlinePinBlockBTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * @hide
 */
public class MiuraResponseOnlinePIN extends MiuraResponse {

    private String pinBlock;
    private String pinKeyData;

    private MiuraResponseOnlinePIN(MiuraResponse response) throws MiuraResponseException {
        super(response);

        validate();

        if (this.tlv == null)
            return;

        // Past the null check, both tags must be decodable; any MiuraResponseException from these
        // reads propagates out of wrap().
        OnlinePinBlockATlv pinBlockATlv = OnlinePinBlockATlv.fromTlv(getPrimitive(OnlinePinBlockATlv.TAG));
        OnlinePinBlockBTlv pinBlockBTlv = OnlinePinBlockBTlv.fromTlv(getPrimitive(OnlinePinBlockBTlv.TAG));

        this.pinBlock = ByteHelper.toHexShortString(pinBlockATlv.getValue());
        this.pinKeyData = ByteHelper.toHexShortString(pinBlockBTlv.getValue());

    }

    public static MiuraResponseOnlinePIN wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseOnlinePIN(response);
    }

    public String getPinBlock() {
        return this.pinBlock;
    }

    public String getPinKeyData() {
        return this.pinKeyData;
    }

}
