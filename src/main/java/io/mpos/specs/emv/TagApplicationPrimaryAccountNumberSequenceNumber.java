/*
 * Names the one-byte BCD PAN sequence number; getValueAsString drops leading zeros but keeps the
 * last digit, so byte 01 reads "1" and byte 00 reads "0".
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 5F34, Application Primary Account Number (PAN) Sequence Number: n 2.
 */
public class TagApplicationPrimaryAccountNumberSequenceNumber extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {0x5F, 0x34};

    private TagApplicationPrimaryAccountNumberSequenceNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The tag of tlv is not checked; the result is always tagged 5F34.
     */
    public static TagApplicationPrimaryAccountNumberSequenceNumber wrap(PrimitiveTlv tlv) {
        return new TagApplicationPrimaryAccountNumberSequenceNumber(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Primary Account Number (PAN) Sequence Number";
    }
}
