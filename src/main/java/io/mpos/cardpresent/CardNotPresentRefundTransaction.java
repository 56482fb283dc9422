/*
 * Drives a refund that first looks up the referenced transaction and then picks how to refund it.
 * startProcess records the referenced identifier and starts the lookup. The lookup's result
 * decides between three outcomes: stop as not refundable, refund through the provider without a
 * card, or hand over to the inherited card-present flow. Provider callbacks arrive through the
 * listeners registered here. Each callback acts only when its identifier matches the recorded one,
 * updates processState and then calls completeProcess.
 */
package io.mpos.cardpresent;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.helper.TransactionInspector;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

public class CardNotPresentRefundTransaction extends CardPresentTransactionProcess
implements RefundTransactionListener, TransactionLookupWithTransactionIdentifierListener {

	/**
	 * Stays null until startProcess runs; every listener callback compares against it so that
	 * events for other transactions are ignored.
	 */
	private String referencedTransactionIdentifier;

	public CardNotPresentRefundTransaction(AccessoryFamily accessoryFamily,
			TransactionProcessParameters transactionProcessParameters,
			TransactionProcessListener customCallback,
			TransactionTemplate transactionTemplate) {
		super(accessoryFamily, transactionProcessParameters, customCallback, null, transactionTemplate);
	}

	public CardNotPresentRefundTransaction(
			TransactionParameters transactionParameters,
			AccessoryParameters accessoryParameters,
			TransactionProcessParameters transactionProcessParameters,
			TransactionProcessListener customCallback) {
		super(transactionParameters, accessoryParameters, transactionProcessParameters, customCallback, null);
	}

    /**
     * Decides the refund path from the looked-up transaction; the checks are ordered so that a
     * non-refundable transaction stops before any without-card check.
     */
    private void processRefundCheck(Transaction transactionToBeRefunded) {
        TransactionInspector inspector  = new TransactionInspector(transactionToBeRefunded);
        if (!inspector.isRefundable()) {
            // inform caller that the transaction is not refundable
            Log.d("CardNotPresentRefundTransactionProcess", "transaction is not refundable");
            // Only the details are set to NOT_REFUNDABLE before completing; no error is passed to
            // processState.
            processState.updateDetails(TransactionProcessDetailsStateDetails.NOT_REFUNDABLE);
            completeProcess();
        }
        else if (inspector.isRefundableWithoutCard()) {
            Log.d("CardNotPresentRefundTransactionProcess", "transaction is refundable without card");
            processState.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING);

            // The refund uses the requested amount and currency if given, otherwise the original
            // transaction's, while subject and custom identifier come from this process's parameters.
            boolean hasRequestedAmount = transactionParameters.getAmount() != null;
            TransactionParameters refundParameters = new TransactionParameters.Builder()
                    .refund(referencedTransactionIdentifier)
                    .amountAndCurrency(hasRequestedAmount ? transactionParameters.getAmount() : transactionToBeRefunded.getAmount(),
                            hasRequestedAmount ? transactionParameters.getCurrency() : transactionToBeRefunded.getCurrency())
                    .subject(transactionParameters.getSubject())
                    .customIdentifier(transactionParameters.getCustomIdentifier()).build();

            // The outcome comes back asynchronously through onRefundTransactionApproved,
            // onRefundTransactionDeclined or onRefundTransactionFailure.
            provider.refundTransactionWithoutCard(refundParameters);
        }
        else {
            Log.d("CardNotPresentRefundTransactionProcess", "transaction is only refundable with card, continuing with card present payment process");
            // From here the inherited card-present process takes over, including connecting the
            // accessory.
            super.startConnection();
        }
    }

    /**
     * Starts the lookup of the referenced transaction; the result arrives in the lookup success or
     * failure callback, which drives the rest of the process.
     */
    private void connectAccessory() {
        Log.d("CardNotPresentRefundTransactionProcess", "starting look up transaction for refund");
        processState.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING);
        provider.lookupTransactionWithTransactionIdentifier(referencedTransactionIdentifier);
    }

	@Override
	public void startProcess() {
		// This must be set before the lookup starts, since the lookup callbacks match on it.
		this.referencedTransactionIdentifier = transactionParameters.getReferencedTransactionIdentifier();
        this.profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        this.profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction using process " + this);

        // The first step goes through the protected runProcessSteps, so a subclass can replace it.
        runProcessSteps();
	}

    protected void runProcessSteps() {
        connectAccessory();
    }

    @Override
	protected void registerListeners() {
		super.registerListeners();

        // These registrations are added to the base class's listeners so the lookup and refund
        // callbacks reach this process; unregisterListeners removes the same two.
        provider.addTransactionLookupWithTransactionIdentifierListener(this);
        provider.addTransactionRefundListener(this);
	}

	@Override
	protected void unregisterListeners() {
		super.unregisterListeners();

        provider.removeTransactionLookupWithTransactionIdentifierListener(this);
        provider.removeTransactionRefundListener(this);
	}

	@Override
	public void onRefundTransactionApproved(Transaction newTransaction) {
		// A refund whose referenced identifier differs belongs to another process and is ignored,
		// leaving this process still running.
		if(newTransaction.getReferencedTransactionIdentifier().equals(referencedTransactionIdentifier)) {
			this.transaction = newTransaction;

            processState.setTransaction(newTransaction);
            processState.updateState(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED);

			completeProcess();
		}
	}

	/**
	 * Both state and details are set to DECLINED here, as approval sets both state and
	 * details.
	 */
	@Override
	public void onRefundTransactionDeclined(Transaction newTransaction) {
		if (newTransaction.getReferencedTransactionIdentifier().equals(referencedTransactionIdentifier)) {
			this.transaction = newTransaction;

            processState.setTransaction(newTransaction);
            processState.updateState(TransactionProcessDetailsState.DECLINED, TransactionProcessDetailsStateDetails.DECLINED);

			completeProcess();
		}
	}

	@Override
	public void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction newTransaction) {
		// Matching uses the parameters handed back with the failure, not newTransaction, and the
		// comparison starts from the recorded identifier.
		if (referencedTransactionIdentifier.equals(transactionParameters.getReferencedTransactionIdentifier())) {
			this.transaction = newTransaction;

            processState.setTransaction(newTransaction);
            // The transaction is stored before failing, so the failed state still carries whatever
            // transaction the provider returned.
            processState.fail(error);

			completeProcess();
		}
	}

	@Override
	public void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error) {
		// A failed lookup ends the process with the provider's error, and no refund is attempted.
		if(transactionIdentifier.equals(referencedTransactionIdentifier)) {
            processState.fail(error);
            completeProcess();
        }
	}

	@Override
	public void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction transaction) {
		if (transactionIdentifier.equals(referencedTransactionIdentifier)) {
            // Only a lookup for the recorded identifier proceeds to the refund decision.
            processRefundCheck(transaction);
        }
	}
}
