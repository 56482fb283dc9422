/*
 * Wraps the category changes' data and FUC as a backup request, returning that same data object
 * through getGestionCategoriasDTO.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Creates, changes or deletes categories (BackupHttpPetition). */
public class RedCLSGestionCategoriasDTO extends RedCLSSyncData {

	public RedCLSGestionCategoriasDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getGestionCategoriasDTO() {
		return getDatos();
	}
}
