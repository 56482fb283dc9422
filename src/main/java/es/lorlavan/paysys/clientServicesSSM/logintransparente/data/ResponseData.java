package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

/** A transparent-login answer: code (0 = done) and description. */
public class ResponseData {

	private int code;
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
}
