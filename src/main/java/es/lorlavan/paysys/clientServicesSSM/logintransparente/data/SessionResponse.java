package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

/** A server session: its id and the Set-Cookie header that carries it. */
public class SessionResponse extends ResponseData {

	private String idSesion;
	private String headerSession;

	public SessionResponse(int code, String idSesion, String headerSession) {
		setCode(code);
		this.idSesion = idSesion;
		this.headerSession = headerSession;
	}

	public String getSession() {
		return idSesion;
	}

	public String getHeaderSession() {
		return headerSession;
	}

	public void setHeaderSession(String headerSession) {
		this.headerSession = headerSession;
	}
}
