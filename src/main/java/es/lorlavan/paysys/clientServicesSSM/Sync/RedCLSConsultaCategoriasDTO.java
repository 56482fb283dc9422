/*
 * Wraps the category query's data and FUC as a backup request, returning that data unchanged
 * through getConsultaCategoriaDTO.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Queries the categories (BackupHttpPetition). */
public class RedCLSConsultaCategoriasDTO extends RedCLSSyncData {

	public RedCLSConsultaCategoriasDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getConsultaCategoriaDTO() {
		return getDatos();
	}
}
