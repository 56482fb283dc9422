/*
 * Names the constructed template TLV for tag 0xe5 and publishes its tag bytes as a public
 * constant.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class TransactionDeclinedTemplateTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xe5);

    @Override
    public String getDescription() {
        return "MIURA Transaction Declined Template";
    }

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected TransactionDeclinedTemplateTlv() {
        super(0, 0);
    }

}
