/*
 * Constructed TLV for a key-value pair. It declares its TAG constant and a description but adds no
 * parsing or checking of its children.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class KeyValuePairTlv extends AbstractMappedConstructedTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xed);

    protected KeyValuePairTlv() {
        super(0, 0);
    }

    @Override
    public String getDescription() {
        return "Key-Value pair";
    }
}
