package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 5F24, Application Expiration Date: n 6, YYMMDD.
 */
public class TagApplicationExpiryDate extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {0x5F, 0x24};

    private TagApplicationExpiryDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationExpiryDate wrap(PrimitiveTlv tlv) {
        return new TagApplicationExpiryDate(tlv.getValue());
    }

    /** The date as its six digits, YYMMDD. */
    public String getExpiryDate() {
        return ByteHelper.toHexShortString(value);
    }

    @Override
    public String getDescription() {
        return "Application Expiration Date";
    }
}
