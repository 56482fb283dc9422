package es.lorlavan.movilidad.utils;

public class TLVException extends Exception {
	private static final long serialVersionUID = 3603643636564072553L;

	/// <summary>
	/// Constructor
	/// </summary>
	public TLVException() {
		super();
	}

	/// <summary>
	/// Constructor
	/// </summary>
	/// <param name="message">Mensaje asociado a la excepción</param>
	public TLVException(String message) {
		super(message);
	}
}
