/*
 * Declares history lookups for a provider-backed processor: a filtered and paged transaction list,
 * a single transaction by identifier, and receipts, each answered through its own listener.
 */
package io.mpos.processing.base;

import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.FilteredTransactionsListener;
import io.mpos.processing.base.callbacks.ReceiptListener;
import io.mpos.processing.base.callbacks.ReceiptRequestListener;
import io.mpos.provider.Provider;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.receipts.ReceiptType;

public abstract class BaseHistoryProcessor extends ProviderBackedProcessor {

    public BaseHistoryProcessor(Provider provider) {
        super(provider);
    }

    /**
     * FilteredTransactionsListener receives the same filter, sort order and paging values on
     * success and on failure, so a caller can match a result to the request that produced it.
     */
    public abstract void getTransactions(FilterParameters filterParameters, boolean ascending, int pageNumber, int itemsPerPage, FilteredTransactionsListener listener);

    /**
     * Deprecated but still abstract, so every subclass must still implement it.
     */
    @Deprecated
    public abstract void getReceipt(ReceiptType receiptType, String transactionIdentifier, String accountIdentifier, ReceiptListener listener);
    
    public abstract void getTransactionByIdentifier(String transactionIdentifier, AccountTransactionListener accountTransactionListener);

    public abstract void getReceiptByTransactionIdentifier(String transactionIdentifier, String receiptIdentifier, String receiptType, ReceiptRequestListener listener);
}
