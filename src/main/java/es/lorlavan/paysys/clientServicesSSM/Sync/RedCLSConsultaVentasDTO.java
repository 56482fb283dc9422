/*
 * Wraps the sales query's data and FUC as a backup request; getConsultaVentasDTO returns the
 * constructor's data object as is.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Queries the recorded sales (BackupHttpPetition). */
public class RedCLSConsultaVentasDTO extends RedCLSSyncData {

	public RedCLSConsultaVentasDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getConsultaVentasDTO() {
		return getDatos();
	}
}
