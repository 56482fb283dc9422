/*
 * Delivers a refund outcome to a TransactionRefundListener as approved, declined or failed. A
 * failure carries a TransactionTemplate rather than parameters. Both public constructors funnel
 * into one private constructor, and the deprecated one always sets FAILED. dispatch switches on
 * the stored state to call exactly one callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRefundListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionRefundInternalEvent extends InternalEvent<TransactionRefundListener> {

    TransactionState mState;
    TransactionTemplate mTransactionTemplate;
    TransactionParameters mTransactionParameters;
    Transaction mTransaction;
    MposError mError;

    /**
     * Meant for APPROVED or DECLINED; with FAILED, the failure callback gets a null template and a
     * null error.
     */
    public TransactionRefundInternalEvent(TransactionState state, Transaction transaction) {
        this(state, transaction, null, null);
    }

    /**
     * The state is fixed to FAILED, and the template and error are handed to
     * onTransactionRefundFailure as given.
     */
    @Deprecated
    public TransactionRefundInternalEvent(TransactionTemplate template, MposError error, Transaction transaction) {
        this(TransactionState.FAILED, transaction, template, error);
    }

    private TransactionRefundInternalEvent(TransactionState state, Transaction transaction, TransactionTemplate template, MposError error) {
        mState = state;
        mTransaction = transaction;
        mTransactionTemplate = template;
        mError = error;
    }

    @Override
    public void dispatch(TransactionRefundListener listener) {
        // A null state makes this switch throw a NullPointerException, so the state must be set.
        switch (mState) {
            case APPROVED:
                listener.onTransactionRefundApproved(mTransaction);
                break;
            case DECLINED:
                listener.onTransactionRefundDeclined(mTransaction);
                break;
            case FAILED:
                listener.onTransactionRefundFailure(mTransactionTemplate, mError, mTransaction);
                break;
        }
    }

    public enum TransactionState {
        APPROVED, DECLINED, FAILED
    }

}
