/*
 * Answers transaction-history and receipt requests without a backend. Each request runs on a
 * background thread through Task.callInBackground and first sleeps for the configured short delay.
 * It then builds its result with TransactionFactory and ReceiptFactory2 and reports it to the
 * given listener from that background thread. Generated transactions are built through the
 * builder's charge method with DefaultMockConfiguration.DEFAULT_AMOUNT in EUR and are then set to
 * APPROVED. The identifier lookup also consults the shared default mock configuration, whose
 * gateway behaviour decides between success and failure.
 */
package io.mpos.mock.provider;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.provider.mock.factory.ReceiptFactory2;
import io.mpos.provider.mock.factory.TransactionFactory;
import io.mpos.processing.base.BaseHistoryProcessor;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.FilteredTransactionsListener;
import io.mpos.processing.base.callbacks.ReceiptListener;
import io.mpos.processing.base.callbacks.ReceiptRequestListener;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MockTransactionProvider extends BaseHistoryProcessor {

    /**
     * Both factories are created once per provider and reused by every request. TransactionFactory
     * needs the provider's payment details factory, so the superclass constructor must have set
     * provider before these lines run.
     */
    private TransactionFactory transactionFactory;
    private ReceiptFactory2 receiptFactory;

    public MockTransactionProvider(Provider provider) {
        super(provider);
        this.transactionFactory = new TransactionFactory(this.provider.getPaymentDetailsFactory());
        this.receiptFactory = new ReceiptFactory2();
    }

    /**
     * On interruption, the interrupt flag is restored and the method returns early. The caller
     * then continues at once, and its callback still fires.
     */
    private void simulateDelay() {
        try {
            Thread.sleep(DefaultMockConfiguration.getDefault().getDelayShort());
        } catch (final InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }

    private void attachReceipts(final DefaultTransaction transaction) {

        // Both receipts carry the transaction's identifier, which must already be set, because the
        // receipt factory copies it into the IDENTIFIER line item.
        transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(transaction.getIdentifier()));
        transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(transaction.getIdentifier()));
    }

    @Override
    public void getTransactions(final FilterParameters filterParameters,
                                final boolean containsReceipts,
                                final int offset,
                                final int limit,
                                final FilteredTransactionsListener callback) {
        // offset and limit do not shape the result. They are only passed back to the callback
        // along with the filter and the receipts flag.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                simulateDelay();

                List<Transaction> transactionList = new ArrayList<>();

                // generate a single approved transaction
                TransactionParameters tp = new TransactionParameters.Builder()
                        .charge(DefaultMockConfiguration.DEFAULT_AMOUNT, Currency.EUR)
                        .subject("mock subject")
                        .customIdentifier(filterParameters.getCustomIdentifier())
                        .build();
                // A null identifier and a null session make the factory generate a random
                // identifier and use its default session. So each call returns a transaction with
                // a new identifier.
                DefaultTransaction t1 = transactionFactory.createTransaction(tp, null, null);
                t1.setStatus(TransactionStatus.APPROVED);

                // Receipts are attached only when requested; otherwise this method leaves both
                // receipt fields untouched.
                if (containsReceipts) {
                    attachReceipts(t1);
                }

                transactionList.add(t1);

                callback.success(filterParameters,containsReceipts,offset,limit,transactionList);
                return null;
            }
        });
    }

    @Override
    public void getReceipt(final ReceiptType type,
                           final String identifier,
                           final String data,
                           final ReceiptListener listener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                simulateDelay();

                // The receipt reflects the requested type and identifier; the data argument is not
                // read.
                Receipt receipt = receiptFactory.createReceipt(type, identifier);

                listener.success(type, identifier, receipt);
                return null;
            }
        });
    }

    @Override
    public void getTransactionByIdentifier(final String identifier,
                                           final AccountTransactionListener callback) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                simulateDelay();

                // applyAmountScenario runs on the shared default configuration before the gateway
                // behaviour is read, so the scenario for DEFAULT_AMOUNT decides the outcome. The
                // cast requires that default to be a DefaultMockConfiguration; anything else
                // throws ClassCastException.
                MockConfiguration config = DefaultMockConfiguration.getDefault();

                ((DefaultMockConfiguration)config).applyAmountScenario(DefaultMockConfiguration.DEFAULT_AMOUNT);

                MockConfiguration.GatewayBehavior gatewayBehavior = config.getGatewayBehavior();
                // ERROR_DURING_LOOKUP reports a SERVER_ERROR failure and builds no transaction.
                // Any other behaviour yields an approved transaction that carries the requested
                // identifier and both receipts.
                if (gatewayBehavior.equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                    callback.failure(identifier, new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
                }
                else {
                    TransactionParameters tp = new TransactionParameters.Builder()
                            .charge(DefaultMockConfiguration.DEFAULT_AMOUNT, Currency.EUR)
                            .subject("mock subject")
                            .customIdentifier("mockcustomIdentifier")
                            .build();
                    DefaultTransaction transaction = transactionFactory.createTransaction(tp, identifier, null);
                    transaction.setStatus(TransactionStatus.APPROVED);

                    attachReceipts(transaction);

                    callback.success(identifier, transaction);
                }
                return null;
            }
        });
    }

    @Override
    public void getReceiptByTransactionIdentifier(final String transactionIdentifier,
                                                  final String language,
                                                  final String format,
                                                  final ReceiptRequestListener listener) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                simulateDelay();

                // Language and format are ignored. The success callback receives only the
                // identifier, with no receipt content.
                listener.success(transactionIdentifier);
                return null;
            }
        });
    }
}
