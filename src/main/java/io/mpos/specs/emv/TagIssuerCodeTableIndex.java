package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 9F11, Issuer Code Table Index: n 2, the part of ISO/IEC 8859 used by the preferred name.
 */
public class TagIssuerCodeTableIndex extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x11};

    private TagIssuerCodeTableIndex(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagIssuerCodeTableIndex wrap(PrimitiveTlv tlv) {
        return new TagIssuerCodeTableIndex(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Code Table Index";
    }
}
