/*
 * Holds the terminal id and a timestamp for the login request, filled only through setters.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** The transparent login of a terminal. */
public class RedCLSLoginTransLoginData extends RedCLSLoginTransPetition {

	private String idTerm;
	private long timestamp;

	public void setIdTerm(String idTerm) {
		this.idTerm = idTerm;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
