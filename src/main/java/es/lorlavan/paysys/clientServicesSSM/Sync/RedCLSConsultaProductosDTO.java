/*
 * Wraps the product query's data and FUC as a backup request; getConsultaProductosDTO returns the
 * very object passed in.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Queries the products (BackupHttpPetition). */
public class RedCLSConsultaProductosDTO extends RedCLSSyncData {

	public RedCLSConsultaProductosDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getConsultaProductosDTO() {
		return getDatos();
	}
}
