/*
 * Names the issuer authentication data and shows its bytes as upper-case hex through
 * getValueAsString; only wrap builds it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;

/**
 * EMV tag 91, Issuer Authentication Data: b, 8-16 bytes.
 */
public class TagIssuerAuthenticationData extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x91};

    private TagIssuerAuthenticationData(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The tag of tlv is not checked; the result is always tagged 91.
     */
    public static TagIssuerAuthenticationData wrap(PrimitiveTlv tlv) {
        return new TagIssuerAuthenticationData(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Authentication Data";
    }
}
