/*
 * Wraps a transaction update and routes it to the matching TransactionListener callback: an action
 * request, an abort result, a final outcome or a failure. The constructors chain so that each one
 * adds fields to the one it calls, and those taking an error also set mIsError. dispatch first
 * checks whether a state was given, then branches on the state and, for ABORT, on mIsError.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public final class TransactionInternalEvent extends InternalEvent<TransactionListener> {

    TransactionState mState;
    TransactionAction mAction;
    Transaction mTransaction;
    MposError mError;
    TransactionActionSupport mSupportData;
    boolean mIsError;

    /**
     * On its own this leaves the state null and mIsError false, so dispatch calls no listener
     * method at all.
     */
    public TransactionInternalEvent(Transaction t) {
        this.mTransaction = t;
    }

    public TransactionInternalEvent(TransactionState state, Transaction t) {
        this(t);
        this.mState = state;
    }

    public TransactionInternalEvent(TransactionState state, Transaction t, TransactionAction action, TransactionActionSupport supportData) {
        this(state, t);
        this.mAction = action;
        this.mSupportData = supportData;
    }

    /**
     * No state is set, so dispatch reports this event through onTransactionFailure.
     */
    public TransactionInternalEvent(Transaction t, MposError e) {
        this(t);
        this.mError = e;
        this.mIsError = true;
    }

    /**
     * With ABORT this reports an abort failure; with APPROVED, DECLINED or ABORTED the error is
     * ignored and the plain state callback fires.
     */
    public TransactionInternalEvent(TransactionState state, Transaction t, MposError e) {
        this(state, t);
        this.mError = e;
        this.mIsError = true;
    }

    @Override
    public void dispatch(TransactionListener listener) {
        // Without a state only an error is reported; a stateless event without an error reaches no
        // callback.
        if (mState == null) {
            if (mIsError) {
                listener.onTransactionFailure(mTransaction, mError);
            }
        } else if (mState == TransactionState.ACTION_REQUIRED) {
            listener.onTransactionActionRequired(mTransaction, mAction, mSupportData);
        } else if (mState == TransactionState.ABORT) {
            if (mIsError) {
                listener.onTransactionAbortFailure(mTransaction, mError);
            } else {
                listener.onTransactionAbortSuccess(mTransaction);
            }
        } else if (mState == TransactionState.APPROVED) {
            listener.onTransactionApproved(mTransaction);
        } else if (mState == TransactionState.DECLINED) {
            listener.onTransactionDeclined(mTransaction);
        } else if (mState == TransactionState.ABORTED) {
            listener.onTransactionAborted(mTransaction);
        }
    }

    public enum TransactionState {
        ACTION_REQUIRED, ABORT, ABORTED, APPROVED, DECLINED
    }

}
