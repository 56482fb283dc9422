/*
 * Wraps a sale's data and merchant FUC as a backup request; getAltaVentaDTO hands back the same
 * data object given to the constructor.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Records a sale of products (BackupHttpPetition). */
public class RedCLSAltaVentaDTO extends RedCLSSyncData {

	public RedCLSAltaVentaDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getAltaVentaDTO() {
		return getDatos();
	}
}
