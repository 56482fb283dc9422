/*
 * Fills the merchant list and the user info from a login answer's JSON. Each terminal is linked to
 * its merchant and to the user info, which is read before the merchants.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to a login: the user's identifiers and the merchants with their terminals, e.g.
 * {"code":0,"userId":"7","terId":"1","appId":"3","codAct":"..","comercios":[{"fuc":"..","nombre":"..",
 * "terminales":[{"terminal":"1","moneda":"978"}]}]}. A refused login may still carry the user data
 * (an expired password, which is then changed).
 */
public class RedCLSLoginSsmResponse extends RedCLSGenericLibraryResponse {

	private final List<RedCLSMerchantData> merchantList = new ArrayList<>();
	private RedCLSUserInfo userInfo;
	private String stringRepresentation;

	@Override
	public void getDataFromJson(JSONObject json) {
		super.getDataFromJson(json);
		stringRepresentation = json.toString();
		// userInfo must be built before the merchant loop, because every terminal is given this
		// same object. When the answer has no userId, every terminal gets null instead.
		if (json.has("userId")) {
			userInfo = new RedCLSUserInfo(json.optString("userId"), json.optString("terId"), json.optString("appId"), json.optString("codAct"));
		}
		JSONArray comercios = json.optJSONArray("comercios");
		// A missing comercios or terminales array leaves the list empty, because the null test
		// sits in each loop's condition.
		for (int i = 0; comercios != null && i < comercios.length(); i++) {
			JSONObject c = comercios.optJSONObject(i);
			RedCLSMerchantData merchant = new RedCLSMerchantData(c.optString("fuc"), c.optString("nombre"));
			JSONArray terminales = c.optJSONArray("terminales");
			for (int j = 0; terminales != null && j < terminales.length(); j++) {
				JSONObject t = terminales.optJSONObject(j);
				// A terminal without moneda takes 978. The other fields come from optString and
				// are an empty string when absent.
				merchant.getTerminalList().add(new RedCLSTerminalData(merchant.getFuc(), merchant.getNombre(), t.optString("terminal"), t.optString("moneda", "978"), userInfo));
			}
			merchantList.add(merchant);
		}
	}

	public void setJsession(String jsession) {
		// Does nothing when the answer had no userId. Otherwise the session also reaches every
		// terminal, since they all share this object.
		if (userInfo != null) userInfo.setJsession(jsession);
	}

	public List<RedCLSMerchantData> getMerchantList() {
		return merchantList;
	}

	public RedCLSUserInfo getUserInfo() {
		return userInfo;
	}

	public String getStringRepresentation() {
		return stringRepresentation;
	}
}
