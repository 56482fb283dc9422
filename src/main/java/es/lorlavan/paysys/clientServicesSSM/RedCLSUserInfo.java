package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

/** What the merchant services gave a user at login: its ids, activation code and session. */
public class RedCLSUserInfo {

	private String userId;
	private String terId;
	private String appId;
	private String codAct;
	private String jsession;

	public RedCLSUserInfo(String userId, String terId, String appId, String codAct) {
		this.userId = userId;
		this.terId = terId;
		this.appId = appId;
		this.codAct = codAct;
	}

	public String getUserId() {
		return userId;
	}

	public String getTerId() {
		return terId;
	}

	public String getAppId() {
		return appId;
	}

	public String getCodAct() {
		return codAct;
	}

	public String getJsession() {
		return jsession;
	}

	public void setJsession(String jsession) {
		this.jsession = jsession;
	}

	/** The next control digit ("dc" of the LoginTrans preferences, counting up from 0, one per request). */
	public int getNextDC(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LoginTrans", 0);
		int dc = prefs.getInt("dc", 0) + 1;
		prefs.edit().putInt("dc", dc).commit();
		return dc;
	}
}
