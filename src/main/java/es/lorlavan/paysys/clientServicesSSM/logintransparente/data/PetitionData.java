package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

/** The envelope of the transparent-login requests and answers: the JSON message and its signature. */
public class PetitionData {

	private String mensaje;
	private String firma;

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public void setFirma(String firma) {
		this.firma = firma;
	}
}
