/*
 * Wraps a solicited response whose root TLV carries the TransactionApprovedTemplateTlv tag and
 * exposes that template's child items.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.TransactionApprovedTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionApproved extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionApproved(MiuraResponse response) throws MiuraResponseException {
        super(response);
        // validate must run before the lookup. It rejects unsolicited replies and any root tag
        // other than the template, so getTlvByTag then returns the root itself.
        validate();
        items = ((ConstructedTlv) this.getTlvByTag(TransactionApprovedTemplateTlv.tag)).getItems();
    }

    public static MiuraResponseTransactionApproved wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionApproved(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] {
                TransactionApprovedTemplateTlv.tag,
        };
    }

    public ArrayList getItems() {
        return items;
    }
}
