package es.lorlavan.paysys.Operative;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;

/** What the app gives the pinpad manager: its context, and the answers to the manager's events. */
public interface RedCLSPinPadInterface {

	/** A status text of the running operation, to show. */
	void actualizacionEstadoOperacion(String status);

	void conexionPinPadRealizada();

	Context getContext();

	void pinPadNoEncontrado();

	/** The host offers to charge a foreign card in its own currency: returns the chosen currency code. */
	String seleccionMonedaPagoDCC(RedCLSDccSelectionData data);

	/** The host offers deferred payment: returns the chosen option, or null for none. */
	String selectionDeferPayment(RedCLSDeferPaymentData data);
}
