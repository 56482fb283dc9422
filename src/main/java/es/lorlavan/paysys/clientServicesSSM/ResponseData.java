package es.lorlavan.paysys.clientServicesSSM;

/** The HTTP status of a server answer, as RedCLSJSONParser read it. */
public class ResponseData {

	private int respuestaHttp;

	public int getRespuestaHttp() {
		return respuestaHttp;
	}

	public void setRespuestaHttp(int respuestaHttp) {
		this.respuestaHttp = respuestaHttp;
	}
}
