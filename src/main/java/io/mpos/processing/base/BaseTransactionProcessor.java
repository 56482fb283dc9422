/*
 * Declares the transaction operations that a provider-backed processor must supply. These are
 * processing, voiding and capturing an existing Transaction, creating or starting one from
 * TransactionParameters, fetching one by identifier, and shutting down. All are abstract and each
 * takes its own listener type.
 */
package io.mpos.processing.base;

import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.TransactionCallback;
import io.mpos.processing.base.callbacks.TransactionListener2;
import io.mpos.processing.base.callbacks.TransactionResultCallback;
import io.mpos.processing.base.callbacks.TransactionResultListener;
import io.mpos.processing.base.callbacks.TransactionResultNotifier;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

public abstract class BaseTransactionProcessor extends ProviderBackedProcessor {
    
    public BaseTransactionProcessor(Provider provider) {
        super(provider);
    }
    
    /**
     * The listener's source is the processor itself, and no value is reported on success.
     */
    public abstract void shutdown(GenericOperationSuccessFailureListener<BaseTransactionProcessor, Void> listener);

    public abstract void processTransaction(Transaction transaction, TransactionResultListener listener);

    public abstract void voidTransaction(Transaction transaction, TransactionResultNotifier listener);

    public abstract void captureTransaction(Transaction transaction, TransactionResultCallback listener);

    /**
     * Deprecated but still abstract, so subclasses must implement it.
     */
    @Deprecated
    public abstract void startTransactionFromTemplate(TransactionTemplate transactionTemplate, TransactionCallback callback);

    public abstract void createTransaction(TransactionParameters parameters, TransactionListener2 listener);
    
    public abstract void startTransaction(TransactionParameters parameters, TransactionCallback listener);

    public abstract void getTransaction2(String transactionIdentifier, AccountTransactionListener listener);
}
