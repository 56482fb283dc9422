/*
 * Names the two-character authorisation response code and reads it as ISO 8859-1 text; create
 * builds it from raw bytes, wrap from a parsed object.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;

/**
 * EMV tag 8A, Authorisation Response Code: an 2.
 */
public class TagAuthorisationResponseCode extends MappedAlphanumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x8A};

    private TagAuthorisationResponseCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The length is not checked, so a value of other than two bytes is accepted as given.
     */
    public static TagAuthorisationResponseCode create(byte[] value) {
        return new TagAuthorisationResponseCode(value);
    }

    public static TagAuthorisationResponseCode wrap(PrimitiveTlv tlv) {
        return new TagAuthorisationResponseCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Authorisation Response Code";
    }
}
