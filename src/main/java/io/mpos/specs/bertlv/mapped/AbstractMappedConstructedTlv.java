package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.ConstructedTlv;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base of the named templates: a constructed data object with a description.
 */
public abstract class AbstractMappedConstructedTlv extends ConstructedTlv {

    protected AbstractMappedConstructedTlv(byte[] tag) {
        super(tag);
    }

    /** The tag as the low tagLength bytes of tag, e.g. (0xe1, 1). */
    protected AbstractMappedConstructedTlv(int tag, int tagLength) {
        this(Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(tag).array(), 4 - tagLength, 4));
    }

    public abstract String getDescription();
}
