package es.lorlavan.paysys.Operative.Managers;

/** A refund of a sale made on the terminal. */
public class RedCLSRefundData {

	private final RedCLSTerminalData terminal;
	private final RedCLSTransactionData transaction;

	public RedCLSRefundData(RedCLSTerminalData terminal, RedCLSTransactionData transaction) {
		this.terminal = terminal;
		this.transaction = transaction;
	}

	public RedCLSTerminalData getTerminal() {
		return terminal;
	}

	public RedCLSTransactionData getTransaction() {
		return transaction;
	}
}
