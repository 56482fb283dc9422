/*
 * Mutable extras of a template, an application fee and string metadata, copied only into charge
 * parameters.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

@Deprecated
public interface TransactionTemplateDetails {
    public BigDecimal getApplicationFee();
    public void setApplicationFee(BigDecimal fee);
    
    public Map<String,String> getMetadata();
    public void setMetadata(Map<String,String> metadata);
}
