package io.mpos.specs.bertlv.mapped;

/**
 * A named primitive data object of format cn (compressed numeric): digits two to a byte, left
 * justified and padded on the right with hex F.
 */
public abstract class MappedCompressedNumericTlv extends MappedBinaryTlv {

    protected MappedCompressedNumericTlv(byte[] tag, byte[] value) {
        super(tag, value);
    }

    /** The digits without the trailing F padding. */
    @Override
    public String getValueAsString() {
        return super.getValueAsString().replaceAll("F+$", "");
    }
}
