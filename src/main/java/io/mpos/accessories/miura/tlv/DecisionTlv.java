/*
 * Builds an outgoing one-byte decision TLV: true encodes as {0x01} and false as {0x00}. There is
 * no fromTlv, so it is created only from a boolean.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class DecisionTlv extends MappedBinaryTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xc0);
    public final static byte[] VALUE_FALSE = new byte[] {0x00};
    public final static byte[] VALUE_TRUE = new byte[] {0x01};

    public DecisionTlv(boolean decision) {
        super(TAG, decision ? VALUE_TRUE : VALUE_FALSE);
    }

    @Override
    public String getDescription() {
        return "MIURA DECISION";
    }

}
