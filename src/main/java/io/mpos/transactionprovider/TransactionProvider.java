/*
 * Entry point for a transaction's life cycle: lookups, receipt fetching, printing and sending, and
 * starting transactions. New transactions start from TransactionParameters and report to a
 * registration listener. Transactions that already exist are started by identifier and report to a
 * plain TransactionProcessListener. The deprecated template and AccessoryFamily overloads are kept
 * beside their AccessoryParameters counterparts. TransactionParametersHelper converts templates
 * into parameters.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;

public interface TransactionProvider {

    // for lookup

    @Deprecated
    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    // for images

    @Deprecated
    void fetchCustomerReceiptForTransaction(String transactionIdentifier, FetchReceiptListener listener);

    /**
     * Merchant-copy counterpart of the customer receipt fetch; both report through a
     * FetchReceiptListener.
     */
    @Deprecated
    void fetchMerchantReceiptForTransaction(String transactionIdentifier, FetchReceiptListener listener);

    // for print

    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener);

    /**
     * Same print request, but the accessory is chosen by AccessoryFamily instead of
     * AccessoryParameters.
     */
    @Deprecated
    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryFamily accessoryFamily, PrintingProcessListener listener);

    // for send

    @Deprecated
    void sendCustomerReceiptForTransaction(String transactionIdentifier, String destination, SendReceiptListener listener);


    /**
     * Starts a new transaction described by the parameters on the accessory that the
     * AccessoryParameters select.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessWithRegistrationListener listener);

    /**
     * Same as the overload above, with extra TransactionProcessParameters for the process.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessWithRegistrationListener listener);

    /**
     * Starts a transaction that already has an identifier, so it takes a plain
     * TransactionProcessListener rather than the registration variant.
     */
    TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessListener listener);

    /**
     * Identifier-based start with extra TransactionProcessParameters.
     */
    TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener);

    TransactionModule getTransactionModule();



    /** @deprecated Please use the Builder of TransactionParameters to create {@link TransactionParameters} */
    @Deprecated
    TransactionTemplate createChargeTransactionTemplate(BigDecimal amount, Currency currency, String subject, String customIdentifier);

    /** @deprecated Please use the Builder of TransactionParameters to create {@link TransactionParameters} */
    @Deprecated
    TransactionTemplate createRefundTransactionTemplate(String transactionIdentifier, String subject, String customIdentifier);

    /**
     * @deprecated Use {@link #startTransaction(TransactionParameters, AccessoryParameters, TransactionProcessWithRegistrationListener)} instead.
     */
    @Deprecated
    TransactionProcess startTransaction(TransactionTemplate template, AccessoryFamily preferredAccessoryFamily, TransactionProcessWithRegistrationListener transactionProcessWithRegistrationListener);

    /**
     * Identifier-based start that picks the accessory by preferred family rather than
     * AccessoryParameters.
     */
    @Deprecated
    TransactionProcess startTransaction(String transactionIdentifier, AccessoryFamily preferredAccessoryFamily, TransactionProcessListener transactionProcessListener);


}
