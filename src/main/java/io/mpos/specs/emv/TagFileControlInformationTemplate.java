/*
 * Gives a parsed FCI template its own type by copying its child list into a new object tagged 6F.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;

/**
 * EMV tag 6F, File Control Information (FCI) Template: constructed.
 */
public class TagFileControlInformationTemplate extends ConstructedTlv {

    public static final byte[] TAG_BYTES = {0x6F};

    private TagFileControlInformationTemplate() {
        super(TAG_BYTES);
    }

    public static TagFileControlInformationTemplate wrap(ConstructedTlv tlv) {
        TagFileControlInformationTemplate result = new TagFileControlInformationTemplate();
        // The child objects are shared with tlv; only the list that holds them is new.
        result.addItems(tlv.getItems());
        return result;
    }
}
