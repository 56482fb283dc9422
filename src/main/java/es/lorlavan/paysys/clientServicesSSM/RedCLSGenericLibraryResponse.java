/*
 * Carries the result code and description shared by the merchant-services answers, read from the
 * answer's JSON.
 */
package es.lorlavan.paysys.clientServicesSSM;

import org.json.JSONObject;

/** An answer of the merchant services: code (0 = done) and description. */
public class RedCLSGenericLibraryResponse {

	/**
	 * Stays -1 until getDataFromJson runs, and is -1 again when the JSON lacks code, as in the
	 * empty object RedCLSJSONParser gives for a non-JSON body.
	 */
	private int code = -1;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void getDataFromJson(JSONObject json) {
		setCode(json.optInt("code", -1));
		setDesc(json.optString("desc", null));
	}
}
