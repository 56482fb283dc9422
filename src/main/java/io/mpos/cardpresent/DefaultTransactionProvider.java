/*
 * Entry point for card-present payments. Building it installs a fresh shared provider that other
 * classes in this package read back. It then hands out transaction templates, starts transaction
 * processes, and fetches and prints receipts, and it forwards lookups and e-mail receipts to a
 * transaction module over the same provider. Each start method validates its arguments and refuses
 * to run while a card-present process is counted as active. It then picks the process class by
 * transaction type and starts the process before returning it, so callers get a process that is
 * already running.
 */
package io.mpos.cardpresent;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransactionTemplateFactory;
import io.mpos.transactionprovider.DefaultTransactionModule;
import io.mpos.transactionprovider.FetchReceiptListener;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactionprovider.SendReceiptListener;
import io.mpos.transactionprovider.TransactionModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

import java.math.BigDecimal;

import static java.util.Arrays.asList;

public final class DefaultTransactionProvider implements TransactionProvider {

	/**
	 * Created in the constructor and also published as the shared provider; the transaction module
	 * uses this instance, and ReceiptPrintingProcess reads it back from MposHelper when it is
	 * constructed.
	 */
	private ProviderWithServerSubsystem provider;
	private TransactionModule transactionModule;
	private Profiler profiler = Profiler.getInstance();

    public DefaultTransactionProvider(PlatformToolkit platformToolkit, ProviderOptions options) {
        // The old shared provider is cleared before the new one is built and published.
        // ReceiptPrintingProcess throws IllegalStateException when no shared provider is set, so
        // printing works only after a DefaultTransactionProvider exists, and a second instance
        // replaces the provider that later printing processes pick up.
        MposHelper.clearSharedProvider();
        provider = new DefaultProvider(platformToolkit, options);
        MposHelper.setSharedProvider(provider);
        // The profiler is a process-wide singleton, so tagging it here affects every user of
        // Profiler.getInstance().
        profiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        // Built last so the module wraps the provider that was just published.
        transactionModule = new DefaultTransactionModule(provider);
    }

    private void ensureNoOngoingTransaction() {
        // Reads the static instance counter of CardPresentTransactionProcess; a count of one or
        // more makes the start methods throw MposRuntimeException with TRANSACTION_BUSY before any
        // new process object is created.
        if (CardPresentTransactionProcess.instanceCount.get() >= 1) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY,
                        "A transaction is already ongoing!");
        }
    }

    @Override
    public TransactionTemplate createChargeTransactionTemplate(BigDecimal refundedAmount, Currency currency,
                                                               String subject, String customIdentifier) {
        // The given amount becomes the template amount with type CHARGE; a new factory is created
        // on each call.
        return new DefaultTransactionTemplateFactory().createTemplateWithAmount(refundedAmount, currency,
                TransactionType.CHARGE, subject, customIdentifier);
    }

    @Override
    public TransactionTemplate createRefundTransactionTemplate(String referencedTransactionIdentifier,
                                                               String subject, String customIdentifier) {
        // No amount is passed; the refund template is built from the identifier of the referenced
        // transaction.
        return new DefaultTransactionTemplateFactory().createTemplateWithReference(referencedTransactionIdentifier,
                TransactionType.REFUND, subject, customIdentifier);
    }

    @Override
    public void fetchCustomerReceiptForTransaction(final String transactionIdentifier, final FetchReceiptListener listener) {
        // Rejecting a null or empty identifier up front means
        // transactionIdentifier.equals(identifier) below is never called on null.
        ParameterValidator.checkNullOrEmpty(asList(transactionIdentifier), asList("transactionIdentifier"));

        // Registered before the fetch starts so an early reply is not missed. It acts only on
        // customer receipts for this identifier and ignores merchant receipts and other
        // transactions on the shared provider. It removes itself after the first matching success
        // or failure and stays registered until one arrives.
        provider.addFetchReceiptForTransactionListener(new FetchReceiptForTransactionListener() {
            @Override
            public void onFetchReceiptForTransactionFailure(ReceiptType receiptType, String identifier, MposError error) {
                if (receiptType == ReceiptType.CUSTOMER && transactionIdentifier.equals(identifier)) {
                    // On failure the caller gets a null receipt together with the error; on
                    // success it gets the receipt with a null error.
                    listener.onCompleted(transactionIdentifier, null, error);
                    provider.removeFetchReceiptForTransactionListener(this);
                }

            }

            @Override
            public void onFetchReceiptForTransactionSuccess(ReceiptType receiptType, String identifier, Receipt receipt) {
                if (receiptType == ReceiptType.CUSTOMER && transactionIdentifier.equals(identifier)) {
                    listener.onCompleted(transactionIdentifier, receipt, null);
                    provider.removeFetchReceiptForTransactionListener(this);
                }
            }


        });
        provider.fetchReceiptForTransaction(ReceiptType.CUSTOMER, transactionIdentifier);
    }

    @Override
    public void fetchMerchantReceiptForTransaction(final String transactionIdentifier, final FetchReceiptListener listener) {
        ParameterValidator.checkNullOrEmpty(asList(transactionIdentifier), asList("transactionIdentifier"));

        // Same one-shot pattern as the customer variant, filtered on MERCHANT so that a customer
        // receipt for the same transaction does not complete this listener.
        provider.addFetchReceiptForTransactionListener(new FetchReceiptForTransactionListener() {
            @Override
            public void onFetchReceiptForTransactionFailure(ReceiptType receiptType, String identifier, MposError error) {
                if (receiptType == ReceiptType.MERCHANT && transactionIdentifier.equals(identifier)) {
                    listener.onCompleted(transactionIdentifier, null, error);
                    provider.removeFetchReceiptForTransactionListener(this);
                }

            }

            @Override
            public void onFetchReceiptForTransactionSuccess(ReceiptType receiptType, String identifier, Receipt receipt) {
                if (receiptType == ReceiptType.MERCHANT && transactionIdentifier.equals(identifier)) {
                    listener.onCompleted(transactionIdentifier, receipt, null);
                    provider.removeFetchReceiptForTransactionListener(this);
                }
            }
        });
        provider.fetchReceiptForTransaction(ReceiptType.MERCHANT, transactionIdentifier);
    }

    @Override
    public TransactionModule getTransactionModule() {
        return transactionModule;
    }

    @Override
    public void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener) {
        // Forwarded to the transaction module without any checks in this class.
        transactionModule.lookupTransaction(transactionIdentifier, listener);
    }

    @Override
	public PrintingProcess printCustomerReceiptForTransaction(
			String transactionIdentifier, AccessoryFamily accessoryFamily,
			PrintingProcessListener listener) {
		ParameterValidator.checkNullOrEmpty(asList(transactionIdentifier), asList("transactionIdentifier"));
		ParameterValidator.checkNull(asList((Object)accessoryFamily), asList("accessoryFamily"));
		// Family-only overload: passing null accessory parameters makes ReceiptPrintingProcess
		// build its accessory options from the family alone.
		ReceiptPrintingProcess receiptPrinting = new ReceiptPrintingProcess(accessoryFamily,
                null, listener);
        // The process registers its provider listeners in its own constructor, so by the time this
        // fetch is sent it is already listening, and it is returned while the fetch is in flight.
        receiptPrinting.fetchReceipt(transactionIdentifier);
        return receiptPrinting;
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters parameters,
                                                              PrintingProcessListener listener) {
		ParameterValidator.checkNullOrEmpty(asList(transactionIdentifier), asList("transactionIdentifier"));
		ParameterValidator.checkNull(asList((Object)parameters), asList("accessoryParameters"));
		// Checked only after parameters itself is known to be non-null, since the family is read
		// from it; both the family and the full parameters are then passed on.
		ParameterValidator.checkNull(asList((Object)parameters.getAccessoryFamily()), asList("accessoryFamily"));
		ReceiptPrintingProcess receiptPrinting = new ReceiptPrintingProcess(parameters.getAccessoryFamily(),
                parameters, listener);
        receiptPrinting.fetchReceipt(transactionIdentifier);
        return receiptPrinting;
	}

    @Override
    public void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress, SendReceiptListener listener) {
        transactionModule.sendCustomerReceiptForTransaction(transactionIdentifier, emailAddress, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionTemplate transactionTemplate, AccessoryFamily accessoryFamily,
                                               TransactionProcessWithRegistrationListener listener) {
		// Validation runs before the busy check, so argument errors are reported ahead of a
		// TRANSACTION_BUSY error.
		ParameterValidator.checkNull(asList((Object)transactionTemplate, accessoryFamily, listener), asList("template",
                "accessoryFamily", "listener"));

        ensureNoOngoingTransaction();

        CardPresentTransactionProcess transactionProcess;
        // Refunds go to CardNotPresentRefundTransaction, held through the
        // CardPresentTransactionProcess type. Every other type, for example CHARGE, runs as a
        // card-present process with no checkin identifier.
        if (transactionTemplate.getType() == TransactionType.REFUND) {
            transactionProcess =  new CardNotPresentRefundTransaction(accessoryFamily, null, listener, transactionTemplate);
        } else {
            transactionProcess = new CardPresentTransactionProcess(accessoryFamily, null, listener, null, transactionTemplate);
        }
        // The process is started here; callers receive it running and do not start it themselves.
        transactionProcess.startProcess();
        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                               TransactionProcessWithRegistrationListener listener) {
        // Delegates with null process parameters.
        return startTransaction(transactionParameters, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                               TransactionProcessParameters processParameters, TransactionProcessWithRegistrationListener listener) {
        ParameterValidator.checkNull(asList((Object)transactionParameters, accessoryParameters, listener), asList("transactionParameters",
                "accessoryParameters", "listener"));

        ensureNoOngoingTransaction();

        CardPresentTransactionProcess transactionProcess;
        // Same routing by transaction type as the template overload, but the parameter objects are
        // passed through instead of a family and template.
        if (transactionParameters.getType() == TransactionType.REFUND) {
            transactionProcess = new CardNotPresentRefundTransaction(transactionParameters, accessoryParameters, processParameters, listener);
        } else {
            transactionProcess = new CardPresentTransactionProcess(transactionParameters, accessoryParameters, processParameters, listener, null);
        }
        transactionProcess.startProcess();
        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(String checkinIdentifier, AccessoryFamily accessoryFamily, TransactionProcessListener listener) {
        // A null checkin identifier is reported under the name sessionIdentifier.
        ParameterValidator.checkNull(asList((Object)checkinIdentifier, accessoryFamily, listener), asList("sessionIdentifier",
                "accessoryFamily", "listener"));

        ensureNoOngoingTransaction();

        // Checkin-based starts always use a card-present process, with the checkin identifier in
        // place of a template and no accessory parameters.
        CardPresentTransactionProcess transactionProcess = new CardPresentTransactionProcess(accessoryFamily, null,
                listener, checkinIdentifier, null);
        transactionProcess.startProcess();
        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(String checkinIdentifier, AccessoryParameters accessoryParameters,
                                               TransactionProcessListener listener) {
        // Delegates with null process parameters.
        return startTransaction(checkinIdentifier, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(String checkinIdentifier, AccessoryParameters accessoryParameters,
                                               TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        ParameterValidator.checkNull(asList((Object)checkinIdentifier, accessoryParameters, listener), asList("sessionIdentifier",
                "accessoryParameters", "listener"));

        ensureNoOngoingTransaction();

        // Here the family argument is null, and the accessory parameters carry the accessory setup
        // instead.
        CardPresentTransactionProcess transactionProcess = new CardPresentTransactionProcess( null, accessoryParameters,
                processParameters, listener, checkinIdentifier);
        transactionProcess.startProcess();
        return transactionProcess;
	}
}
