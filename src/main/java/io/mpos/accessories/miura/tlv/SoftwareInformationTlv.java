/*
 * Rewraps an already parsed constructed TLV as the software information type under tag 0xef.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class SoftwareInformationTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xef);

    protected SoftwareInformationTlv() {
        super(tag);
    }

    /**
     * Throws IllegalArgumentException, showing the expected tag in hex, unless the input carries
     * tag 0xef; otherwise the input's child items are added to a new instance.
     */
    public static SoftwareInformationTlv fromConstructedTlv(ConstructedTlv constructed) {
        if (!constructed.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        SoftwareInformationTlv generic = new SoftwareInformationTlv();
        generic.addItems(constructed.getItems());
        return generic;
    }

    @Override
    public String getDescription() {
        return "MIURA Software Information";
    }
}
