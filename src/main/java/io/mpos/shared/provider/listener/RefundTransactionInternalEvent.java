/*
 * Delivers the outcome of a refund to a RefundTransactionListener as approved, declined or failed.
 * Both public constructors go through one private constructor. The state-only form leaves the
 * parameters and error null, while the failure form fixes the state to FAILED and carries the
 * parameters and error. dispatch switches on the stored state to choose exactly one callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionInternalEvent extends InternalEvent<RefundTransactionListener> {

    TransactionState mState;
    TransactionTemplate mTransactionTemplate;
    TransactionParameters mTransactionParameters;
    Transaction mTransaction;
    MposError mError;

    /**
     * Meant for APPROVED or DECLINED; if given FAILED, the failure callback receives null
     * parameters and a null error.
     */
    public RefundTransactionInternalEvent(TransactionState state, Transaction transaction) {
        this(state, transaction, null, null);
    }

    /**
     * The state is always FAILED here, so dispatch will call onRefundTransactionFailure with these
     * parameters, the error and the transaction.
     */
    public RefundTransactionInternalEvent(TransactionParameters parameters, MposError error, Transaction transaction) {
        this(TransactionState.FAILED, transaction, parameters, error);
    }

    private RefundTransactionInternalEvent(TransactionState state, Transaction transaction, TransactionParameters parameters, MposError error) {
        mState = state;
        mTransaction = transaction;
        mTransactionParameters = parameters;
        mError = error;
    }

    @Override
    public void dispatch(RefundTransactionListener listener) {
        // Switching on a null state throws a NullPointerException, so the state-only constructor
        // must not be given null.
        switch (mState) {
            case APPROVED:
                listener.onRefundTransactionApproved(mTransaction);
                break;
            case DECLINED:
                listener.onRefundTransactionDeclined(mTransaction);
                break;
            case FAILED:
                listener.onRefundTransactionFailure(mTransactionParameters, mError, mTransaction);
                break;
        }
    }

    public enum TransactionState {
        APPROVED, DECLINED, FAILED
    }

}
