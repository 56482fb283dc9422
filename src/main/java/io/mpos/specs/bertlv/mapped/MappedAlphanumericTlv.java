package io.mpos.specs.bertlv.mapped;

/**
 * A named primitive data object of format an (alphanumeric), a subset of ans.
 */
public abstract class MappedAlphanumericTlv extends MappedAlphanumericSpecialTlv {

    protected MappedAlphanumericTlv(byte[] tag, byte[] value) {
        super(tag, value);
    }
}
