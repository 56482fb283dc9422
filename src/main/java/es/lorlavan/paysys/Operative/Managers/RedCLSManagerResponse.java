package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.ResponseData;

import java.util.Map;

import org.json.JSONObject;

/**
 * Outcome of a manager's operation: status 0 when done, else the error code and its message
 * (msgKO); response is the host's answer as text. Network failures give 1010 (server unreachable)
 * and 1004 (no connection), an HTTP status other than 200 gives 41.
 */
public class RedCLSManagerResponse {

	private int status = -1;
	private String response;
	private String msgKO;

	public int getStatus() {
		return status;
	}

	public String getResponse() {
		return response;
	}

	public String getMsgKO() {
		return msgKO;
	}

	void setResult(int status, String text) {
		this.status = status;
		if (status == 0) response = text;
		else msgKO = text;
	}

	/** Sends the fields, with the terminal and its session, to the card-operation host; null when no answer came. */
	JSONObject send(Context context, String path, RedCLSTerminalData terminal, Map<String, Object> fields) {
		fields.put("fuc", terminal.getFuc());
		fields.put("terminal", terminal.getTerminal());
		try {
			ResponseData respData = new ResponseData();
			JSONObject json = RedCLSJSONParser.proccessComonResponse(RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLOperativa(),
					path, "datoEntrada", new Gson().toJson(fields), terminal.getUser() == null ? null : terminal.getUser().getJsession()), respData);
			if (respData.getRespuestaHttp() != 200) {
				setResult(41, "ERROR: HTTP Error CODE:" + respData.getRespuestaHttp());
			} else {
				setResult(json.optInt("code", -1), json.optInt("code", -1) == 0 ? json.toString() : json.optString("desc"));
			}
			return json;
		} catch (RedCLSServerInaccesibleException e) {
			setResult(1010, "ERROR: Inaccesible server");
		} catch (RedCLSNoConnectionException e) {
			setResult(1004, "ERROR: No Connection");
		}
		return null;
	}

	static RedCLSTransactionData toTransaction(Object json) {
		return json == null ? null : new Gson().fromJson(json.toString(), RedCLSTransactionData.class);
	}
}
