/*
 * Gives the AID value a name and an upper-case hex text form; only wrap builds it, from an already
 * parsed primitive object.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;

/**
 * EMV tag 4F, Application Identifier (AID) - card: b, 5-16 bytes.
 */
public class TagApplicationIdentifier extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = {0x4F};

    private TagApplicationIdentifier(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Takes only the value of tlv without checking its tag; the result always carries tag 4F.
     */
    public static TagApplicationIdentifier wrap(PrimitiveTlv tlv) {
        return new TagApplicationIdentifier(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Identifier (AID) - card";
    }
}
