/*
 * Deprecated description of a charge or refund. TransactionParametersHelper uses the referenced
 * identifier only for refunds, and the statement descriptor and details only for charges.
 */
package io.mpos.transactions;

import java.math.BigDecimal;

@Deprecated
public interface TransactionTemplate {
    public String getSubject();
    public TransactionType getType();
    public BigDecimal getAmount();
    public Currency getCurrency();

    public String getReferencedTransactionIdentifier();
    public String getCustomIdentifier();
    
    public String getStatementDescriptor();
    public void setStatementDescriptor(String statementDescriptor);
    public TransactionTemplateDetails getTransactionTemplateDetails();
}
