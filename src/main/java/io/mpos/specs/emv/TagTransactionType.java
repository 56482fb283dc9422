package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 9C, Transaction Type: n 2, e.g. 00 goods and services, 20 refund.
 */
public class TagTransactionType extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9C};

    private TagTransactionType(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionType create(String type) {
        return new TagTransactionType(toBcd(type, 1));
    }

    @Override
    public String getDescription() {
        return "Transaction Type";
    }
}
