/*
 * Builds the currency exponent as one BCD byte from a numeric string.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 5F36, Transaction Currency Exponent: n 1.
 */
public class TagTransactionCurrencyExponent extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {0x5F, 0x36};

    private TagTransactionCurrencyExponent(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionCurrencyExponent create(String exponent) {
        // toBcd pads the digits to two on the left, so "2" becomes byte 02; any non-digit
        // character is dropped first.
        return new TagTransactionCurrencyExponent(toBcd(exponent, 1));
    }

    @Override
    public String getDescription() {
        return "Transaction Currency Exponent";
    }
}
