/*
 * A data object whose value field is its raw byte array, serialized as it is and printed as
 * tag=value in hex.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

/**
 * A BER-TLV data object whose value is plain bytes.
 */
public class PrimitiveTlv extends TlvObject {

    /**
     * Protected so subclasses can decode it directly; the constructor stores the array without
     * copying.
     */
    protected byte[] value;

    public PrimitiveTlv(byte[] tag, byte[] value) {
        super(tag);
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    protected byte[] getValueField() {
        return value;
    }

    @Override
    public String toString() {
        return ByteHelper.toHexShortString(getTagBytes()) + "=" + ByteHelper.toHexShortString(value);
    }
}
