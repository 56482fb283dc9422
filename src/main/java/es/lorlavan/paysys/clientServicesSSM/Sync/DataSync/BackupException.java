package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/** A failed backup request: its message and code (1004 no connection, 1010 server unreachable, 1008 other). */
public class BackupException extends Exception {

	private final int code;

	public BackupException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
