/*
 * Wraps a solicited response whose root TLV carries the OnlineAuthorisationRequiredTemplateTlv tag
 * and exposes the children of that template through getItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.OnlineAuthorisationRequiredTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionOnlineAuthorisation extends MiuraResponse {
    private ArrayList items = null;

    private MiuraResponseTransactionOnlineAuthorisation(MiuraResponse response) throws MiuraResponseException {
        super(response);
        // validate rejects an unsolicited reply or a root with any other tag. Past that point,
        // getTlvByTag finds the template at the root, and its children become items.
        validate();
        items = ((ConstructedTlv) this.getTlvByTag(OnlineAuthorisationRequiredTemplateTlv.tag)).getItems();
    }

    public static MiuraResponseTransactionOnlineAuthorisation wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionOnlineAuthorisation(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] {
                OnlineAuthorisationRequiredTemplateTlv.tag,
        };
    }

    public ArrayList getItems() {
        return items;
    }
}
