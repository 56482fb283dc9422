/*
 * Names the extended cardholder name value of 27 to 45 characters and reads it as ISO 8859-1 text;
 * only wrap builds it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;

/**
 * EMV tag 9F0B, Cardholder Name Extended: ans 27-45.
 */
public class TagCardholderNameExtended extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x0B};

    private TagCardholderNameExtended(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Uses only the value of tlv; the result's tag is always 9F0B, whatever tag tlv carried.
     */
    public static TagCardholderNameExtended wrap(PrimitiveTlv tlv) {
        return new TagCardholderNameExtended(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Name Extended";
    }
}
