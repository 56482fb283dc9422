/*
 * Builds a login answer either from the server's JSON or from a failed process's code and message.
 * It can also turn its code and description back into JSON.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The transparent login's answer: as a login (merchants, terminals), or the failure that ended it. */
public class RedCLSLoginTransLoginResponse extends RedCLSLoginSsmResponse {

	public RedCLSLoginTransLoginResponse(JSONObject json, Context context) {
		getDataFromJson(json);
	}

	public RedCLSLoginTransLoginResponse(Context context, RedCLSProcesoErroneoException error) {
		setCode(error.getCode());
		setDesc(error.getMsgReturn());
	}

	public JSONObject getJSonFronDataError() {
		Map<String, Object> error = new HashMap<>();
		error.put("code", getCode());
		error.put("desc", getDesc());
		// JSONObject's map constructor leaves out null values, so a null description gives an
		// object that holds only code.
		return new JSONObject(error);
	}
}
