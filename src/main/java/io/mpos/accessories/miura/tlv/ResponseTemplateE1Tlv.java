/*
 * Constructed response template TLV that declares its TAG as a constant. It adds only a
 * description and no parsing or checking of its contents.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class ResponseTemplateE1Tlv extends AbstractMappedConstructedTlv {
    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xe1);

    protected ResponseTemplateE1Tlv() {
        super(0, 0);
    }

    @Override
    public String getDescription() {
        return "MIURA Response TLV Template E1";
    }
}
