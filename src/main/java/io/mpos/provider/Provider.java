package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRefundListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.ReceiptType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Provides payment processing functionalities like register, cancel and execute a {@linkplain Transaction}.
 * It gives access to the {@linkplain Accessory} that can be connected respectively disconnected and enables you to
 * register for events.
 */
public interface Provider {

    /*
    Registering Listeners
     */

    void addTransactionListener(final TransactionListener listener);

    /**
     * Results of continueTransaction are delivered to TransactionListener. A listener removed
     * before the transaction ends does not see them.
     */
    void removeTransactionListener(final TransactionListener listener);

    /**
     * Pair every add call with its matching remove, so that a listener is not left registered
     * after its owner is gone.
     */
    void addAccessoryConnectionStateListener(final AccessoryConnectionStateListener listener);

    void removeAccessoryConnectionStateListener(final AccessoryConnectionStateListener listener);

    void addProviderComponentListener(final ProviderComponentListener listener);

    void removeProviderComponentListener(final ProviderComponentListener listener);

    /**
     * AccessoryComponentListener is where updateAccessory reports firmware version results.
     * Register it before calling updateAccessory.
     */
    void addAccessoryComponentListener(final AccessoryComponentListener listener);

    void removeAccessoryComponentListener(final AccessoryComponentListener listener);

    /**
     * checkUpdateRequirementForAccessory delivers its answer only to this listener type. Register
     * it before calling.
     */
    void addAccessoryUpdateListener(final AccessoryUpdateListener listener);

    void removeAccessoryUpdateListener(final AccessoryUpdateListener listener);

    /**
     * This listener pairs with lookup by transaction identifier. Lookup by session identifier has
     * its own listener type below, so registering one does not cover the other.
     */
    void addTransactionLookupWithTransactionIdentifierListener(final TransactionLookupWithTransactionIdentifierListener listener);

    void removeTransactionLookupWithTransactionIdentifierListener(final TransactionLookupWithTransactionIdentifierListener listener);

    void addTransactionLookupWithSessionIdentifierListener(final TransactionLookupWithSessionIdentifierListener listener);

    void removeTransactionLookupWithSessionIdentifierListener(final TransactionLookupWithSessionIdentifierListener listener);

    /**
     * This interface declares no register call. registerTransaction is declared on
     * ProviderWithServerSubsystem.
     */
    void addTransactionRegisterListener(final TransactionRegisterListener listener);

    void removeTransactionRegisterListener(final TransactionRegisterListener listener);

    /**
     * Pairs with queryTransactions. One listener type serves every page requested through
     * pagination.
     */
    void addQueryTransactionsListener(final QueryTransactionsListener listener);

    void removeQueryTransactionsListener(final QueryTransactionsListener listener);

    /**
     * Same method name as the overload below. The static type of the argument decides whether the
     * deprecated TransactionRefundListener or RefundTransactionListener is added.
     */
    @Deprecated
    void addTransactionRefundListener(final TransactionRefundListener listener);

    /**
     * Removal goes through the overload of the same static type as the add; a listener added as
     * one type is not removed by the other overload.
     */
    @Deprecated
    void removeTransactionRefundListener(final TransactionRefundListener listener);

    /**
     * Current refund listener. TransactionRefundListener is documented as the observer of the
     * deprecated TransactionTemplate refund.
     */
    void addTransactionRefundListener(final RefundTransactionListener listener);

    void removeTransactionRefundListener(final RefundTransactionListener listener);

    /**
     * Pairs with sendCustomerReceiptForTransaction.
     */
    void addSendCustomerReceiptListener(final SendCustomerReceiptListener listener);

    void removeSendCustomerReceiptListener(final SendCustomerReceiptListener listener);

    /**
     * FetchReceiptForTransactionListener is documented as the observer of
     * fetchReceiptForTransaction, which is deprecated as well. Retire them together.
     */
    @Deprecated
    void addFetchReceiptForTransactionListener(final FetchReceiptForTransactionListener listener);

    @Deprecated
    void removeFetchReceiptForTransactionListener(final FetchReceiptForTransactionListener listener);

    /*
    Operations on the Provider his Accessory
     */

    EnumSet<TransactionAction> getSupportedActions();

    /**
     * Performs a search for available accessories.
     */
    Collection<Accessory> getAccessories();

    /**
     * Connects to the Accessory identified by the parameters.
     *
     * @param accessoryParameters parameters identifying the accessory
     */
    Accessory connectToAccessory(final AccessoryParameters accessoryParameters);

    /**
     * Establishes a connection to the accessory described by the options.<br/>
     * <br/>
     * See also: {@link #connectToAccessory(AccessoryParameters)}.
     */
    Accessory connectToAccessory(final AccessoryOptions accessoryOptions);

    /**
     * Cancels the process of connecting to the specified accessory.
     */
    void cancelConnectToAccessory(final Accessory accessory);

    /**
     * Disconnects from the specified accessory.
     *
     * @param accessory accessory to disconnect from
     */
    void disconnectFromAccessory(final Accessory accessory);

    /**
     * Retrieves the firmware versions from the accessory.
     * Accessory firmware version results are reported to the {@link AccessoryComponentListener}.
     *
     * @param accessory accessory whose firmware versions should be updated
     */
    void updateAccessory(final Accessory accessory);

    /**
     * Performs basic state information retrieval from the specified accessory and populates the Accessory model
     * accordingly.
     *
     * @param accessory accessory whose default state should be updated
     */
    void updateAccessoryState(final Accessory accessory);

    /**
     * Checks if there is anything to update on the given accessory.
     *
     * A corresponding message is delivered to the {@link AccessoryUpdateListener}.
     *
     * @param accessory to be checked for updates
     */
    void checkUpdateRequirementForAccessory(final Accessory accessory);

    /*
    Operations on the Providers Transactions
     */

    /**
     * Locates a {@linkplain Transaction} with an identifier provided by the merchant.
     *
     * @param sessionIdentifier The (web) session-id provided by the merchant
     */
    void lookupTransactionWithSessionIdentifier(final String sessionIdentifier);

    /**
     * Locates a {@linkplain Transaction} with a provider specific identifier.
     *
     * @param transactionIdentifier The transaction identifier provided by the provider
     */
    void lookupTransactionWithTransactionIdentifier(final String transactionIdentifier);

    /**
     * Retrieves a list of transactions based on the passed {@link FilterParameters}.
     *
     * @param filterParameters The filter parameters.
     * @param pagination       id to continue after from a previous query.
     * @param limit            Maximum number of elements to fetch
     * @param ascending        flag to query ascending or descending
     */
    void queryTransactions(final FilterParameters filterParameters, boolean ascending, final int pagination, final int limit);

    /**
     * Continues a registered transaction by passing in a corresponding response. It should only be
     * called once the expected {@link TransactionActionResponse} is available.
     *
     * The respective results are delivered to the {@link TransactionListener}.
     *
     * @param transaction to be continued
     * @param continuedAction that was delayed by the Provider in the first place.
     * @param actionResponse that contains the required results.
     */
    void continueTransaction(final Transaction transaction, final TransactionAction continuedAction, final TransactionActionResponse actionResponse);

    /**
     * Attempts to abort the ongoing transaction.
     */
    void abortTransaction(final Transaction transaction);

    /**
     * Refunds a transaction without a card being present.
     *
     * @param transactionParameters template with the refund parameters. Fields like unit price and amount need to be
     *                              set.
     */
    void refundTransactionWithoutCard(final TransactionParameters transactionParameters);

    /**
     * Refunds a transaction without a card being present.
     *
     * @param transactionTemplate template with the refund parameters. Fields like unit price and amount need to be
     *                            set.
     */
    @Deprecated
    void refundTransactionWithoutCard(final TransactionTemplate transactionTemplate);

    /**
     * Requests the transaction to be sent as receipt to the customer by email.
     *
     * @param transactionIdentifier -- the identifier of the transaction
     * @param customerEmail         -- the email address to send the email to
     */
    void sendCustomerReceiptForTransaction(final String transactionIdentifier, final String customerEmail);

    /**
     * Fetches a receipt for the given transaction.
     * The receipt will be delivered to the {@link FetchReceiptForTransactionListener}.
     *
     * @param receiptType           type of the receipt that is requested
     * @param transactionIdentifier the (provider's) identifier for the Transaction to fetch the receipt for
     */
    @Deprecated
    void fetchReceiptForTransaction(final ReceiptType receiptType, final String transactionIdentifier);

    /*
    Miscellaneous things
     */

    /**
     * @return the type of provider, see {@link ProviderMode}
     */
    ProviderMode getProviderMode();

    /**
     * @return TransactionActionResponseFactory with which the caller can create TransactionActionResponses
     */
    TransactionActionResponseFactory getTransactionActionResponseFactory();

    /**
     * @return TransactionActionSupportFactory which allows the caller to create TransactionAction response objects and to check for support of a TransactionAction for a specific Provider and Accessory
     */
    TransactionActionSupportFactory getTransactionActionSupportFactory();

    /**
     * @return PaymentDetailsFactory with which the caller can create PaymentDetails
     */
    PaymentDetailsFactory getPaymentDetailsFactory();

    /**
     * @return the object that is registered as AccessoryOptionsFactory on the Provider
     */
    @Deprecated
    AccessoryOptionsFactory getAccessoryOptionsFactory();

    /**
     * Frees resources used by the Provider instance.
     */
    void shutdown();
}
