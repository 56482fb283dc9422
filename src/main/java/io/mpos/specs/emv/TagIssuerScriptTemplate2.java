package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;

/**
 * EMV tag 72, Issuer Script Template 2: constructed, scripts run after the final GENERATE AC.
 */
public class TagIssuerScriptTemplate2 extends ConstructedTlv {

    public static final byte[] TAG_BYTES = {0x72};

    private TagIssuerScriptTemplate2() {
        super(TAG_BYTES);
    }

    public static TagIssuerScriptTemplate2 wrap(ConstructedTlv tlv) {
        TagIssuerScriptTemplate2 result = new TagIssuerScriptTemplate2();
        result.addItems(tlv.getItems());
        return result;
    }
}
