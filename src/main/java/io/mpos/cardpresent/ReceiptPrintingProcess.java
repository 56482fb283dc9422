/*
 * Prints the customer receipt of one transaction on a printer accessory, driven by provider
 * callbacks. fetchReceipt requests the receipt, and a matching fetch success triggers an accessory
 * connect. A connect success looks up the printer component and sends the receipt, and the printer
 * result leads to a disconnect whose callback finishes the process. Each step reports progress
 * through a PrintingProcessHandler built with the caller's listener. Connect failures retry until
 * a connect succeeds or an abort is requested, the aborted flag is checked at each step, and
 * finishing unregisters this object from the provider.
 */
package io.mpos.cardpresent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.provider.process.PrintingProcessHandler;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.shared.MposHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

public class ReceiptPrintingProcess implements AccessoryConnectionStateListener, FetchReceiptForTransactionListener,
		PrintingProcess {

	/**
	 * Set by fetchReceipt; fetch callbacks for any other identifier are ignored.
	 */
	private String transactionIdentifier;
	private PrinterAccessoryComponent printerComponent;
	private Receipt receipt;

	/**
	 * Set by requestAbort and never cleared; later steps read it rather than stopping work at
	 * once.
	 */
	private boolean aborted = false;

	/**
	 * Captured from the shared provider when the object is built; the constructor throws if none
	 * is set, and it casts the provider to DefaultProvider to reach the platform toolkit.
	 */
	private Provider provider = MposHelper.getSharedProvider();
	private PrintingProcessListener listener2;
	private AccessoryOptions accessoryOptions;
	private Accessory accessory;
	private PrintingProcessHandler stateHolder;

	public ReceiptPrintingProcess(AccessoryFamily accessoryFamily,
			AccessoryParameters accessoryParameters,
			PrintingProcessListener listener) {
		if (provider == null) {
			throw new IllegalStateException(
					"no provider to work with. You have to create a TransactionProvider first.");
		}

		this.listener2 = listener;

		// Full accessory parameters take precedence; the family is used only when no parameters
		// were given.
		if (accessoryParameters != null) {
			accessoryOptions = ((DefaultProvider) provider).getPlatformToolkit().createAccessoryOptions(accessoryParameters);
		} else {
			accessoryOptions = ((DefaultProvider) provider).getPlatformToolkit().createAccessoryOptions(accessoryFamily);
		}

		// Listeners are registered before any fetch is sent, so replies for this process reach its
		// callbacks.
		getDetails();
		EventDispatcher eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
		stateHolder = new PrintingProcessHandler("DefaultPrintingProcess", this, eventDispatcher, this.listener2);
		stateHolder.updateDetails(PrintingProcessDetailsStateDetails.INITIALIZED);
	}

	/**
	 * Called once the receipt arrives and again after each failed connect. accessory stays null
	 * until a connect succeeds, so every attempt reports CONNECTING_TO_PRINTER again. Once
	 * aborted, no new connect is made and the process ends as ABORTED.
	 */
	private void notifyStatusChanged() {
		if (accessory == null) {
			stateHolder.updateDetails(PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER);
		}
		if (!aborted) {
			accessory = provider.connectToAccessory(accessoryOptions);
		} else {
			stateHolder.updateDetails(PrintingProcessDetailsStateDetails.ABORTED);
			finishProcess();
		}
	}

	private void printIfPrinterFound() {
		if (!aborted) {
			// Runs on connect success. A missing or non-printer component fails the process with
			// ACCESSORY_COMPONENT_NOT_FOUND. In that case and in the abort case the accessory is
			// disconnected, and the disconnect callback then finishes the process.
			AccessoryComponent component = accessory.getAccessoryComponent(AccessoryComponentType.PRINTER);
			if (component != null && component instanceof PrinterAccessoryComponent) {
				printerComponent = (PrinterAccessoryComponent) component;
				sendToPrinter();
			} else {
				stateHolder.fail(new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND));
				provider.disconnectFromAccessory(accessory);
			}
		} else {
			stateHolder.updateDetails(PrintingProcessDetailsStateDetails.ABORTED);
			provider.disconnectFromAccessory(accessory);
		}
	}

	private void sendToPrinter() {
		stateHolder.updateDetails(PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER);

		// Results for any receipt other than the fetched one are ignored. Either outcome
		// disconnects, and finishing follows from the disconnect callback.
		printerComponent.addListener(new ReceiptPrintingListener() {

			@Override
			public void failure(Receipt receipt, MposError error) {
				if (receipt != null && receipt.equals(ReceiptPrintingProcess.this.receipt)) {
					stateHolder.fail(error);
					provider.disconnectFromAccessory(accessory);
				}
			}

			@Override
			public void success(Receipt receipt) {
				if (receipt != null && receipt.equals(ReceiptPrintingProcess.this.receipt)) {
					stateHolder.updateDetails(PrintingProcessDetailsStateDetails.SENT_TO_PRINTER);
					provider.disconnectFromAccessory(accessory);
				}
			}
		});
		// Printing starts only after the listener is attached, so the result is not missed.
		printerComponent.printReceipt(receipt);
	}

	private void finishProcess() {
		// The handler is completed first; then the accessory reference is dropped and both
		// provider listeners are removed, so no further provider callbacks reach this process.
		stateHolder.complete();
		resetAccessory();
	}

	private void resetAccessory() {
		accessory = null;
		complete();
	}

	protected void getDetails() {
		provider.addFetchReceiptForTransactionListener(this);
		provider.addAccessoryConnectionStateListener(this);
	}

	public void fetchReceipt(String transactionIdentifier) {
		this.transactionIdentifier = transactionIdentifier;

		stateHolder.updateDetails(PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION);

		provider.fetchReceiptForTransaction(ReceiptType.CUSTOMER,
				this.transactionIdentifier);
	}

	protected void complete() {
		// Undoes the registrations made in getDetails.
		provider.removeFetchReceiptForTransactionListener(this);
		provider.removeAccessoryConnectionStateListener(this);
	}


	@Override
	public boolean canAbort() {
		boolean result;

		// Abort is allowed only before sending starts: while created, fetching the receipt or
		// connecting to the printer; any other state returns false.
		switch (stateHolder.getDetails().getState()) {
			case CREATED:
			case FETCHING_TRANSACTION:
			case CONNECTING_TO_PRINTER:
				result = true;
				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	@Override
	public Accessory getAccessory() {
		return accessory;
	}

	@Override
	public PrinterAccessoryComponent getPrinterAccessoryComponent() {
		return printerComponent;
	}

	@Override
	public Receipt getReceipt() {
		return receipt;
	}
	
	@Override
	public void onAccessoryCancelConnectFailure(Accessory accessory,
												MposError error) {
		// A failed cancel marks the process as failed but does not finish it, so the provider
		// listeners stay registered.
		stateHolder.fail(error);
	}
	
	@Override
	public void onAccessoryCancelConnectSuccess(Accessory accessory) {
		// A successful cancel ends the process as ABORTED and unregisters it.
		stateHolder.updateDetails(PrintingProcessDetailsStateDetails.ABORTED);
		finishProcess();
	}
	
	@Override
	public void onAccessoryConnectFailure(MposError error) {
		Log.i("DefaultPrintingProcess", "acc connect failure=" + error);
		stateHolder.updateDetails(PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER);
		// try connecting again until the printer is reachable or the process is aborted
		this.notifyStatusChanged();
	}

	@Override
	public void onAccessoryConnectSuccess(Accessory accessory) {
		Log.i("DefaultPrintingProcess", "acc connect");
		// Stored before printing because the printer lookup and the later disconnect calls use
		// this reference.
		this.accessory = accessory;
		this.printIfPrinterFound();
	}

	@Override
	public void onAccessoryDisconnectFailure(Accessory accessory,
											 MposError error) {
		Log.i("DefaultPrintingProcess", "acc disconnect failure=" + error);
		// The process finishes even after a failed disconnect, once the error is reported.
		stateHolder.fail(error);
		finishProcess();
	}

	@Override
	public void onAccessoryDisconnectSuccess(Accessory accessory) {
		Log.i("DefaultPrintingProcess", "acc disconnect");
		finishProcess();
	}

	@Override
	public void onFetchReceiptForTransactionFailure(ReceiptType receiptType,
													String identifier, MposError error) {
		// Other receipt types, other transactions and null identifiers are ignored; a matching
		// failure ends the process without touching any accessory.
		if (receiptType == ReceiptType.CUSTOMER && identifier != null
				&& identifier.equals(this.transactionIdentifier)) {
			stateHolder.fail(error);
			finishProcess();
		}
	}

	@Override
	public void onFetchReceiptForTransactionSuccess(ReceiptType receiptType,
													String identifier, Receipt receipt) {
		if (receiptType == ReceiptType.CUSTOMER && identifier != null
				&& identifier.equals(this.transactionIdentifier)) {
			// Kept for the printer call and for the equality check in the printing listener.
			this.receipt = receipt;
			this.notifyStatusChanged();
		}
	}

	@Override
	public boolean requestAbort() {
		boolean result = true;
		Log.i("DefaultPrintingProcess", "requestAbort");

		if (canAbort()) {
			// A connect is cancelled only during CONNECTING_TO_PRINTER and only on the first abort
			// request; in the other abortable states only the flag is set, and the next step sees
			// it and ends the process. The method returns false once the state no longer allows an
			// abort.
			if (!aborted && stateHolder.getDetails().getState() == PrintingProcessDetailsState.CONNECTING_TO_PRINTER) {
				provider.cancelConnectToAccessory(accessory);
			}
			aborted = true;
		} else {
			result = false;
		}

		return result;
	}
}
