/*
 * Wraps the product changes' data and FUC as a backup request; getGestionProductosDTO gives back
 * the object the constructor received.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

/** Creates, changes or deletes products (BackupHttpPetition). */
public class RedCLSGestionProductosDTO extends RedCLSSyncData {

	public RedCLSGestionProductosDTO(Context context, String fuc, Object datos) {
		super(context, fuc, datos);
	}

	public Object getGestionProductosDTO() {
		return getDatos();
	}
}
