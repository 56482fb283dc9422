/*
 * Callback through which the login steps report failures as exceptions.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

public interface ListenerLoginTrans {
	public void onFail(RedCLSProcesoErroneoException error);
}
