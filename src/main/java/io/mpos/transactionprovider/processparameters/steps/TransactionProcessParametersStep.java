package io.mpos.transactionprovider.processparameters.steps;

/**
 * A step a transaction process runs before the transaction starts.
 */
public interface TransactionProcessParametersStep {

    enum Type {
        ASK_FOR_TIP
    }

    Type getType();
}
