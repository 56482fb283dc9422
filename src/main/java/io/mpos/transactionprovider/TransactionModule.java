package io.mpos.transactionprovider;

/**
 * Operations on transactions that are already processed.
 */
public interface TransactionModule {

    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress, SendReceiptListener listener);
}
