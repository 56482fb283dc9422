package es.lorlavan.paysys.Operative.Managers;

/** Outcome of a refund: status 0 when the host made it, and the refund operation it recorded. */
public class RedCLSRefundResponse extends RedCLSManagerResponse {

	private RedCLSTransactionData transaction;

	public RedCLSTransactionData getTransaction() {
		return transaction;
	}

	void setTransaction(RedCLSTransactionData transaction) {
		this.transaction = transaction;
	}
}
