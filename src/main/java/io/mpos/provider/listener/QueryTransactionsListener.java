/*
 * Result callbacks for a transaction query; both methods repeat the filter, receipts flag, offset
 * and limit of the request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import java.util.List;

/**
 * Outcome of {@link io.mpos.provider.Provider#queryTransactions}; the query parameters are echoed back.
 */
public interface QueryTransactionsListener extends MposListener {

    /**
     * Echoing offset and limit lets a caller that pages through results tell which page an answer
     * belongs to.
     */
    void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions);

    void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error);
}
