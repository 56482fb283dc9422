/*
 * Wraps the VAT query's data and FUC as a backup request; getConsultaIvaDTO returns the
 * constructor's data object itself.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Queries the VAT types (BackupHttpPetition). */
public class RedCLSConsultaIvaDTO extends RedCLSSyncData {

	public RedCLSConsultaIvaDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getConsultaIvaDTO() {
		return getDatos();
	}
}
