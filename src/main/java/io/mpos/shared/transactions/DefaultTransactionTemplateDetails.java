/*
 * Plain holder for a template's application fee and metadata map. Both start null, and the setters
 * store the given references as they are.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionTemplateDetails;

import java.math.BigDecimal;
import java.util.Map;

public class DefaultTransactionTemplateDetails implements TransactionTemplateDetails {

    private BigDecimal mApplicationFee;
    private Map<String, String> mMetadata;

    @Override
    public BigDecimal getApplicationFee() {
        return mApplicationFee;
    }

    @Override
    public Map<String, String> getMetadata() {
        return mMetadata;
    }

    @Override
    public void setApplicationFee(BigDecimal applicationFee) {
        mApplicationFee = applicationFee;
    }

    @Override
    public void setMetadata(Map<String, String> metadata) {
        this.mMetadata = metadata;
    }
}
