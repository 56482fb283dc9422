/*
 * Names the eight-character interface device serial number and reads it as ISO 8859-1 text; only
 * wrap builds it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;

/**
 * EMV tag 9F1E, Interface Device (IFD) Serial Number: an 8.
 */
public class TagInterfaceDeviceSerialNumber extends MappedAlphanumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x1E};

    private TagInterfaceDeviceSerialNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Neither the length of eight nor the tag of tlv is checked, and the value array is shared
     * with tlv.
     */
    public static TagInterfaceDeviceSerialNumber wrap(PrimitiveTlv tlv) {
        return new TagInterfaceDeviceSerialNumber(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Interface Device (IFD) Serial Number";
    }
}
