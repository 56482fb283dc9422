package es.lorlavan.paysys.Operative.Managers;

/** Outcome of a card sale: status 0 when the host approved it, and the operation it recorded. */
public class RedCLSOperativeWithCardResponse extends RedCLSManagerResponse {

	private RedCLSTransactionData transaction;

	public RedCLSTransactionData getTransaction() {
		return transaction;
	}

	void setTransaction(RedCLSTransactionData transaction) {
		this.transaction = transaction;
	}

	/** The holder was not verified by PIN: the receipt is to be signed. */
	public boolean isSignatureRequired() {
		return transaction != null && !"PIN".equals(transaction.getVerificacion());
	}

	/** Every approved sale has a receipt. */
	public boolean isReceiptRequired() {
		return transaction != null;
	}
}
