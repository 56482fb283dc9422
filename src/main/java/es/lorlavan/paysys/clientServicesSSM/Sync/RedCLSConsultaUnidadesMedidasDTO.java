/*
 * Wraps the units-of-measure query's data and FUC as a backup request, handing that data back
 * unchanged through getConsultaUnidadesMedida.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Queries the units of measure (BackupHttpPetition). */
public class RedCLSConsultaUnidadesMedidasDTO extends RedCLSSyncData {

	public RedCLSConsultaUnidadesMedidasDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getConsultaUnidadesMedida() {
		return getDatos();
	}
}
