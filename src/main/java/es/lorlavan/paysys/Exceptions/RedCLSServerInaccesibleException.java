package es.lorlavan.paysys.Exceptions;

/** The server could not be reached (no address configured, or the connection failed). */
public class RedCLSServerInaccesibleException extends Exception {

	public RedCLSServerInaccesibleException(String message) {
		super(message);
	}
}
