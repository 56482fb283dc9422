package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;

/**
 * EMV tag 9F12, Application Preferred Name: ans 1-16, in the ISO/IEC 8859 part named by the issuer code table index.
 */
public class TagPreferredApplicationNameISOLatin1 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x12};

    private TagPreferredApplicationNameISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagPreferredApplicationNameISOLatin1 wrap(PrimitiveTlv tlv) {
        return new TagPreferredApplicationNameISOLatin1(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Preferred Name";
    }
}
