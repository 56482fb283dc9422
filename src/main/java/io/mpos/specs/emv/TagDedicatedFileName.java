/*
 * Names the DF name value and shows it as upper-case hex through getValueAsString; only wrap
 * builds it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;

/**
 * EMV tag 84, Dedicated File (DF) Name: b, 5-16 bytes.
 */
public class TagDedicatedFileName extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x84};

    private TagDedicatedFileName(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The length is not checked against 5 to 16 bytes, and the tag of tlv is ignored.
     */
    public static TagDedicatedFileName wrap(PrimitiveTlv tlv) {
        return new TagDedicatedFileName(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Dedicated File (DF) Name";
    }
}
