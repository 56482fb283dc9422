/*
 * Builds TransactionParameters from a deprecated TransactionTemplate. A REFUND template becomes a
 * refund of its referenced transaction, and every other type becomes a charge.
 */
package io.mpos.shared.transactions.helper;

import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionParametersHelper {
    public static TransactionParameters createFromTransactionTemplate(TransactionTemplate template){
        // A null template gives null rather than an exception.
        if (template == null) {
            return null;
        } else if(template.getType() == TransactionType.REFUND) {
            return new TransactionParameters.Builder()
                    .refund(template.getReferencedTransactionIdentifier())
                    .amountAndCurrency(template.getAmount(), template.getCurrency())
                    .subject(template.getSubject())
                    .customIdentifier(template.getCustomIdentifier())
                    .build();
        } else {
            // Any type other than REFUND lands here. getTransactionTemplateDetails() is
            // dereferenced twice, so a charge template must return non-null details.
            return new TransactionParameters.Builder()
                    .charge(template.getAmount(), template.getCurrency())
                    .subject(template.getSubject())
                    .customIdentifier(template.getCustomIdentifier())
                    .statementDescriptor(template.getStatementDescriptor())
                    .applicationFee(template.getTransactionTemplateDetails().getApplicationFee())
                    .metadata(template.getTransactionTemplateDetails().getMetadata())
                    .build();
        }
    }
}
