package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;

import java.nio.charset.Charset;

/**
 * A named primitive data object of format ans (alphanumeric and special characters).
 */
public abstract class MappedAlphanumericSpecialTlv extends PrimitiveTlv {

    protected MappedAlphanumericSpecialTlv(byte[] tag, byte[] value) {
        super(tag, value);
    }

    /** The value as text; ISO 8859-1 also covers the Latin-1 names of EMV. */
    public String getValueAsString() {
        return new String(value, Charset.forName("ISO-8859-1"));
    }

    public abstract String getDescription();
}
