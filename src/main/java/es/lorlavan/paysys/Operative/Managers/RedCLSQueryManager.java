package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Queries the host for a terminal's operations. */
public class RedCLSQueryManager {

	public static RedCLSDateQueryResponse peticionConsultaFecha(Context context, RedCLSQueryData data) {
		RedCLSMerchantConfigurationManager.context = context;
		RedCLSDateQueryResponse response = new RedCLSDateQueryResponse();
		Map<String, Object> fields = new HashMap<>();
		fields.put("desde", data.getStartDate().getTime());
		fields.put("hasta", data.getEndDate().getTime());
		if (data.getType() != -1) fields.put("tipo", String.valueOf(data.getType()));
		JSONObject json = response.send(context, "/consulta", data.getTerminal(), fields);
		JSONArray operations = json == null ? null : json.optJSONArray("operaciones");
		for (int i = 0; response.getStatus() == 0 && operations != null && i < operations.length(); i++) {
			response.getOperations().add(RedCLSManagerResponse.toTransaction(operations.opt(i)));
		}
		return response;
	}
}
