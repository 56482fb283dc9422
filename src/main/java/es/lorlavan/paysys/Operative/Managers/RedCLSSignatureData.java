package es.lorlavan.paysys.Operative.Managers;

/** The holder's signature of an operation: the image bytes and their format code. */
public class RedCLSSignatureData {

	private final RedCLSTerminalData terminal;
	private final RedCLSTransactionData transaction;
	private final byte[] signature;
	private final int format;

	public RedCLSSignatureData(RedCLSTerminalData terminal, RedCLSTransactionData transaction, byte[] signature, int format) {
		this.terminal = terminal;
		this.transaction = transaction;
		this.signature = signature;
		this.format = format;
	}

	public RedCLSTerminalData getTerminal() {
		return terminal;
	}

	public RedCLSTransactionData getTransaction() {
		return transaction;
	}

	public byte[] getSignature() {
		return signature;
	}

	public int getFormat() {
		return format;
	}
}
