/*
 * Builds the currency code as two BCD bytes from a numeric string.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 5F2A, Transaction Currency Code: n 3, ISO 4217 number.
 */
public class TagTransactionCurrencyCode extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {0x5F, 0x2A};

    private TagTransactionCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionCurrencyCode create(String code) {
        // Non-digits are dropped and zeros are added on the left up to four digits, so "978" gives
        // bytes 09 78.
        return new TagTransactionCurrencyCode(toBcd(code, 2));
    }

    @Override
    public String getDescription() {
        return "Transaction Currency Code";
    }
}
