package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;

import java.util.HashMap;
import java.util.Map;

/**
 * A backup request (BackupHttpPetition): its data, sent as JSON with the merchant's FUC and the
 * backup session.
 */
public class RedCLSSyncData extends RedCLSGenericLibraryData {

	private final String fuc;
	private final Object datos;

	public RedCLSSyncData(Context context, String fuc, Object datos) {
		setContext(context);
		this.fuc = fuc;
		this.datos = datos;
	}

	protected Object getDatos() {
		return datos;
	}

	public String generateJSON(String datoEntrada) {
		Map<String, Object> json = new HashMap<>();
		json.put("fuc", fuc);
		json.put("sesion", BackupCommonUtils.getSession());
		json.put("datos", datoEntrada);
		return new Gson().toJson(json);
	}

	/** Backup requests go as JSON (generateJSON). */
	@Override
	public String generateXML() {
		return null;
	}
}
