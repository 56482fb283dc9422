/*
 * Wraps a solicited response whose root TLV carries the DecisionRequiredTemplateTlv tag and keeps
 * that template's child items.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.DecisionRequiredTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionTRMStage extends MiuraResponse {
    private ArrayList items = null;

    private MiuraResponseTransactionTRMStage(MiuraResponse response) throws MiuraResponseException {
        super(response);
        // Running validate first ensures the root is the template, so the following lookup returns
        // the root and cannot throw for a missing tag.
        validate();
        items = ((ConstructedTlv) this.getTlvByTag(DecisionRequiredTemplateTlv.tag)).getItems();
    }

    public static MiuraResponseTransactionTRMStage wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionTRMStage(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] {
                DecisionRequiredTemplateTlv.tag,
        };
    }

    public ArrayList getItems() {
        return items;
    }
}
