/*
 * Builds the constructed TLV under tag 0xe0 that groups other TLV objects.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class CommandTemplateTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xe0);

    public CommandTemplateTlv() {
        super(tag);
    }

    /**
     * Items are added in argument order; a call with no arguments gives the same empty template as
     * the no-arg constructor.
     */
    public CommandTemplateTlv(TlvObject... items) {
        super(tag);
        for (TlvObject tlvObject : items) {
            addItem(tlvObject);
        }
    }

    @Override
    public String getDescription() {
        return "MIURA Command TLV Template E0";
    }
}
