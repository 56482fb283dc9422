/*
 * Carries the outcome of a transactions query, either a list of transactions or an error, together
 * with the filter, receipt flag, offset and limit that produced it. It replays that outcome to a
 * QueryTransactionsListener when dispatched. The constructor used decides which callback fires,
 * because dispatch branches only on whether the stored error is null.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public class QueryTransactionsInternalEvent extends InternalEvent<QueryTransactionsListener> {

    FilterParameters mFilterParameters;
    boolean mIncludeReceipts;
    int mOffset;
    int mLimit;
    List<Transaction> mTransactions;
    MposError mError;

    /**
     * Success form: the error is forced to null, so dispatch reports success even when the
     * supplied list is null or empty.
     */
    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
        this.mFilterParameters = filterParameters;
        this.mIncludeReceipts = includeReceipts;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mTransactions = transactions;
        this.mError = null;
    }

    /**
     * Failure form: the transaction list stays null, and a null error passed here would make
     * dispatch take the success branch with a null list.
     */
    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        this.mFilterParameters = filterParameters;
        this.mIncludeReceipts = includeReceipts;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mTransactions = null;
        this.mError = error;
    }

    @Override
    public void dispatch(QueryTransactionsListener listener) {
        // Both branches echo the original filter, receipt flag, offset and limit back, so the
        // listener can tell which page of which query finished.
        if (mError == null) {
            listener.onQueryTransactionsSuccess(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mTransactions);
        } else {
            listener.onQueryTransactionsFailure(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mError);
        }
    }
}
