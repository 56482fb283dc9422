/*
 * Builds a map from application identifiers to their labels out of an AID selection reply. All AID
 * tags and all label tags are found in separate searches and paired by position, so the i-th AID
 * gets the i-th label. That pairing holds only if the reply lists them in matching order.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.DecisionRequiredTemplateTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public class MiuraResponseTransactionAIDSelection extends MiuraResponse {

    private final Map applicationLabels = new HashMap();

    private MiuraResponseTransactionAIDSelection(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        // validate AIDs and labels
        ArrayList aids = findAllTlvs(TagApplicationIdentifier.TAG_BYTES);
        ArrayList labels = findAllTlvs(TagApplicationLabel.TAG_BYTES);
        // Equal counts are required before pairing by index. For example, 3 AIDs and 2 labels
        // throw here, before any map entry is made.
        if (aids.size() != labels.size()) {
            throw new MiuraResponseException(this, "Number of AIDs (" + aids.size() + ") does not match the number of labels (" + labels.size() + ")");
        }

        for (int i = 0 ; i < aids.size() ; i++) {
            TagApplicationIdentifier aid = TagApplicationIdentifier.wrap((PrimitiveTlv)aids.get(i));
            TagApplicationLabel label = TagApplicationLabel.wrap((PrimitiveTlv)labels.get(i));
            applicationLabels.put(aid.getValue(), label.getValueAsString());
        }
    }

    public static MiuraResponseTransactionAIDSelection wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionAIDSelection(response);
    }

    @Override
    protected byte[][] expectedTags() {

        // The label tag is not listed here; labels are checked only by the count comparison in the
        // constructor.
        return new byte[][] { DecisionRequiredTemplateTlv.tag, TagApplicationIdentifier.TAG_BYTES };

    }

}
