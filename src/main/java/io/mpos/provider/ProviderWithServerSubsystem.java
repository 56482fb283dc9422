package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionTemplateFactory;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Adds server-side registration to Provider. Both register calls return void, so the details of
 * the registered Transaction cannot arrive as a return value and must come through a listener.
 */
public interface ProviderWithServerSubsystem extends Provider {

    /**
     * Registers a previously created {@linkplain TransactionParameters} object at the server and provides you an object
     * with more details about the registered Transaction.
     */
    void registerTransaction(final TransactionParameters transactionParameters);

    /**
     * Registers a previously created {@linkplain TransactionTemplate} object at the server and provides you an object
     * with more details about the registered Transaction.
     */
    @Deprecated
    void registerTransactionWithTemplate(final TransactionTemplate transactionTemplate);

    /**
     * @return TransactionTemplateFactory with which the caller can create TransactionTemplates
     */
    @Deprecated
    TransactionTemplateFactory getTransactionTemplateFactory();

    /**
     * Starts processing a registered {@linkplain Transaction} on the given accessory.
     */
    void startTransaction(final Transaction transaction, final Accessory accessory);

}
