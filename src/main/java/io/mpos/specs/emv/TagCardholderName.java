/*
 * Names the cardholder name value, read as ISO 8859-1 text through getValueAsString; only wrap
 * builds it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;

/**
 * EMV tag 5F20, Cardholder Name: ans 2-26.
 */
public class TagCardholderName extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = {0x5F, 0x20};

    private TagCardholderName(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The value array is shared with tlv, and its tag is not checked.
     */
    public static TagCardholderName wrap(PrimitiveTlv tlv) {
        return new TagCardholderName(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Name";
    }
}
