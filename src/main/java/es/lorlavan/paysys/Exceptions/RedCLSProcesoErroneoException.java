package es.lorlavan.paysys.Exceptions;

/** A failed library process: the code and the message it returns to the app. */
public class RedCLSProcesoErroneoException extends Exception {

	private final int code;

	public RedCLSProcesoErroneoException(String msgReturn, int code) {
		super(msgReturn);
		this.code = code;
	}

	public String getMsgReturn() {
		return getMessage();
	}

	public int getCode() {
		return code;
	}
}
