/*
 * Receives a page of transactions or an error. The filter, sort order, page number and page size
 * of the request come with both outcomes, so a caller with several pages in flight can match each
 * result to the request that produced it.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public interface FilteredTransactionsListener {

    void success(FilterParameters filterParameters, boolean ascending, int pageNumber, int itemsPerPage,
                 List<Transaction> transactions);

    void failure(FilterParameters filterParameters, boolean ascending, int pageNumber, int itemsPerPage,
                 MposError error);
    
}
