/*
 * Turns the provider's shared listener registry into one callback per call. Each operation first
 * registers an anonymous listener on the provider and then starts the request. When a success or
 * failure arrives for the same transaction identifier, that listener unregisters itself and
 * reports to the caller's listener. Results for other identifiers are ignored, so calls for
 * different transactions stay apart.
 */
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.transactions.Transaction;

/**
 * Runs the operations of {@link TransactionModule} on a provider and hands each outcome to the listener of the call.
 */
public class DefaultTransactionModule implements TransactionModule {

    private final ProviderWithServerSubsystem mProvider;

    public DefaultTransactionModule(ProviderWithServerSubsystem provider) {
        mProvider = provider;
    }

    @Override
    public void lookupTransaction(final String transactionIdentifier, final LookupTransactionListener listener) {
        // The listener is registered before the request starts, so a result the provider delivers
        // at once can still reach it.
        mProvider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String identifier, Transaction transaction) {
                // Other lookups' results may reach this listener too, so only the one for this
                // call's identifier is handled.
                if (transactionIdentifier.equals(identifier)) {
                    // The listener removes itself before reporting, so a later result for the same
                    // identifier no longer reaches it and it does not stay registered.
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    listener.onCompleted(transactionIdentifier, transaction, null);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String identifier, MposError error) {
                if (transactionIdentifier.equals(identifier)) {
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    // A failure reports a null transaction together with the error, and a success
                    // reports a null error.
                    listener.onCompleted(transactionIdentifier, null, error);
                }
            }
        });
        mProvider.lookupTransactionWithTransactionIdentifier(transactionIdentifier);
    }

    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, String emailAddress, final SendReceiptListener listener) {
        // The listener is matched only on the transaction identifier, so the email address plays
        // no part in routing the result.
        mProvider.addSendCustomerReceiptListener(new SendCustomerReceiptListener() {
            @Override
            public void onCustomerReceiptSendSuccess(String identifier) {
                if (transactionIdentifier.equals(identifier)) {
                    mProvider.removeSendCustomerReceiptListener(this);
                    // A null error tells the caller the receipt was sent.
                    listener.onCompleted(transactionIdentifier, null);
                }
            }

            @Override
            public void onCustomerReceiptSendFailure(String identifier, MposError error) {
                if (transactionIdentifier.equals(identifier)) {
                    mProvider.removeSendCustomerReceiptListener(this);
                    listener.onCompleted(transactionIdentifier, error);
                }
            }
        });
        // The request is sent only after the listener is in place, for the same reason as in
        // lookupTransaction.
        mProvider.sendCustomerReceiptForTransaction(transactionIdentifier, emailAddress);
    }
}
