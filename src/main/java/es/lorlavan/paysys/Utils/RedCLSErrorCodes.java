package es.lorlavan.paysys.Utils;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

/** Turns a code and description from the servers into the library's exception. */
public class RedCLSErrorCodes {

	public static RedCLSProcesoErroneoException getExceptionFromCode(int code, String desc) {
		return new RedCLSProcesoErroneoException(desc, code);
	}
}
