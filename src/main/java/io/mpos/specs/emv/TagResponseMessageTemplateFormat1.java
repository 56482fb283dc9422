/*
 * Keeps the format 1 response as one binary value shown in upper-case hex; its inner data objects
 * have no tags or lengths, so they stay unsplit.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;

/**
 * EMV tag 80, Response Message Template Format 1: b, data objects without tags and lengths.
 */
public class TagResponseMessageTemplateFormat1 extends MappedBinaryTlv {

    /**
     * Bit 6 of 0x80 is clear, so TlvObject.parse reads this tag as primitive rather than as a
     * template.
     */
    public static final byte[] TAG_BYTES = {(byte) 0x80};

    private TagResponseMessageTemplateFormat1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagResponseMessageTemplateFormat1 wrap(PrimitiveTlv tlv) {
        return new TagResponseMessageTemplateFormat1(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Response Message Template Format 1";
    }
}
