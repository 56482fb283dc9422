package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;

/**
 * EMV tag 71, Issuer Script Template 1: constructed, scripts run before the final GENERATE AC.
 */
public class TagIssuerScriptTemplate1 extends ConstructedTlv {

    public static final byte[] TAG_BYTES = {0x71};

    private TagIssuerScriptTemplate1() {
        super(TAG_BYTES);
    }

    public static TagIssuerScriptTemplate1 wrap(ConstructedTlv tlv) {
        TagIssuerScriptTemplate1 result = new TagIssuerScriptTemplate1();
        result.addItems(tlv.getItems());
        return result;
    }
}
