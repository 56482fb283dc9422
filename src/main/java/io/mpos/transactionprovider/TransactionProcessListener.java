/*
 * Callbacks for a running transaction. The verification, signature and application selection
 * callbacks wait for an answer through the matching continueWith methods on the TransactionProcess
 * they receive.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

import java.util.List;

public interface TransactionProcessListener {
	 void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);
	 void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);
	 void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction);
	 void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction);
     void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> applications);
}
