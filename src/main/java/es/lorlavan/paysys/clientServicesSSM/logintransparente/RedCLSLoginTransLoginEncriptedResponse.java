package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** The login answer as the server sent it (encrypted) and the session text its key derives from. */
public class RedCLSLoginTransLoginEncriptedResponse {

	private Integer code;
	private String desc;
	private String encriptedMessage;
	private String sessionToSign;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEncriptedMessage() {
		return encriptedMessage;
	}

	public void setEncriptedMessage(String encriptedMessage) {
		this.encriptedMessage = encriptedMessage;
	}

	public String getSessionToSign() {
		return sessionToSign;
	}

	public void setSessionToSign(String sessionToSign) {
		this.sessionToSign = sessionToSign;
	}
}
