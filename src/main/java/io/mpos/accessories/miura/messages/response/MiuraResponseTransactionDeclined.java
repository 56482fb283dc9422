/*
 * Wraps a solicited response whose root TLV carries the TransactionDeclinedTemplateTlv tag and
 * keeps that template's child items for getItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.TransactionDeclinedTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionDeclined extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionDeclined(MiuraResponse response) throws MiuraResponseException {
        super(response);
        // Validation comes first: after it passes, the root is known to carry the template tag, so
        // the lookup below matches the root instead of searching deeper.
        validate();
        items = ((ConstructedTlv) this.getTlvByTag(TransactionDeclinedTemplateTlv.tag)).getItems();
    }

    public static MiuraResponseTransactionDeclined wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionDeclined(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] {
                TransactionDeclinedTemplateTlv.tag,
        };
    }

    public ArrayList getItems() {
        return items;
    }
}
