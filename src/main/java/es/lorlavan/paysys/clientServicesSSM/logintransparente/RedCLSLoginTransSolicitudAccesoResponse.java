package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** Answer to a transparent-login request: the request's code. */
public class RedCLSLoginTransSolicitudAccesoResponse extends es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData {

	private String codSolicitud;

	public void setCodSolicitud(String codSolicitud) {
		this.codSolicitud = codSolicitud;
	}
}
