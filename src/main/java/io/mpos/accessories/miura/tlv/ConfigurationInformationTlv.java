/*
 * Rewraps an already parsed constructed TLV as the configuration information type under tag 0xed.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class ConfigurationInformationTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xed);

    protected ConfigurationInformationTlv() {
        super(tag);
    }

    /**
     * Throws IllegalArgumentException, showing the expected tag in hex, unless the input carries
     * tag 0xed; otherwise the input's child items are added to a new instance.
     */
    public static ConfigurationInformationTlv fromConstructedTlv(ConstructedTlv constructed) {
        if (!constructed.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        ConfigurationInformationTlv generic = new ConfigurationInformationTlv();
        generic.addItems(constructed.getItems());
        return generic;
    }

    @Override
    public String getDescription() {
        return "MIURA Configuration Information";
    }
}
