package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A named primitive data object of format b (binary).
 */
public abstract class MappedBinaryTlv extends PrimitiveTlv {

    protected MappedBinaryTlv(byte[] tag, byte[] value) {
        super(tag, value);
    }

    /** The value as upper-case hex digits, e.g. "4761D2512". */
    public String getValueAsString() {
        return ByteHelper.toHexShortString(value).toUpperCase();
    }

    public abstract String getDescription();
}
