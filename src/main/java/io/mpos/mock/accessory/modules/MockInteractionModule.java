/*
 * Interaction module for the mock accessory: confirmations are answered YES at once, and
 * application selection is handed to the workflow as an APPLICATION_SELECTION action.
 * requestApplicationSelection keeps the listener and the application list in fields, and
 * continueWithAction later reports the chosen application against that stored list, so the request
 * must come before the response.
 */
package io.mpos.mock.accessory.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MockInteractionModule extends AbstractInteractionModule {
	
	/**
	 * Both fields are set by requestApplicationSelection and read by continueWithAction. A second
	 * request before the response replaces both.
	 */
	InteractionSelectionListener selectionListener;
	List<ApplicationInformation> applications;

	public MockInteractionModule(PaymentAccessory accessory) {
		super(accessory);
	}

	@Override
	public void requestConfirmation(final InteractionConfirmationListener listener) {
		// The listener must be non-null and is called synchronously.
		listener.success(mAccessory, InteractionResult.YES);
	}
	
	@Override
	public void requestApplicationSelection(List<ApplicationInformation> applications, String[] displayText, InteractionSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
		this.applications = applications;
		
		DefaultApplicationSelectionTransactionActionSupport actionSupport = new DefaultApplicationSelectionTransactionActionSupport(applications, displayText);
		mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, actionSupport);
	}
	
	@Override
	public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
		// Other actions, or a response before any selection request, are ignored. For this action
		// the response must be a TransactionActionApplicationSelectionResponse, or the cast
		// throws.
		if (TransactionAction.APPLICATION_SELECTION.equals(action) && selectionListener != null) {
			TransactionActionApplicationSelectionResponse selectionResponse = (TransactionActionApplicationSelectionResponse)response;
			selectionListener.success(mAccessory, applications, selectionResponse.getApplicationInformation());
		}
	}
}
