package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

/**
 * EMV tag 9F02, Amount, Authorised (Numeric): n 12, six bytes.
 */
public class TagAmountAuthorized extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x02};

    private TagAmountAuthorized(byte[] value) {
        super(TAG_BYTES, value);
    }

    /** The digits of amount (a formatted amount keeps only its digits), padded to twelve. */
    public static TagAmountAuthorized create(String amount) {
        return new TagAmountAuthorized(toBcd(amount, 6));
    }

    @Override
    public String getDescription() {
        return "Amount, Authorised (Numeric)";
    }
}
