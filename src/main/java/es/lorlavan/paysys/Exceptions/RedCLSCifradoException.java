package es.lorlavan.paysys.Exceptions;

/** A hash or cipher could not be computed. */
public class RedCLSCifradoException extends Exception {

	public RedCLSCifradoException(Throwable cause) {
		super(cause);
	}
}
