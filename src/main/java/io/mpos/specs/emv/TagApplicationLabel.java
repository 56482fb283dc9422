/*
 * Names the Application Label value and reads it as ISO 8859-1 text; create takes raw bytes, wrap
 * takes them from a parsed object.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;

/**
 * EMV tag 50, Application Label: ans 1-16.
 */
public class TagApplicationLabel extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = {0x50};

    private TagApplicationLabel(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationLabel create(byte[] value) {
        return new TagApplicationLabel(value);
    }

    /**
     * The tag of tlv is not checked, and the value array is shared with tlv rather than copied.
     */
    public static TagApplicationLabel wrap(PrimitiveTlv tlv) {
        return new TagApplicationLabel(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Label";
    }
}
