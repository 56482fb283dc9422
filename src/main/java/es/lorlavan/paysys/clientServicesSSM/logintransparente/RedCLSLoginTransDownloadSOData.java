/*
 * Holds the library id, the terminal id and a timestamp. They are filled through setters only, and
 * the class has no getters.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** The download of the terminal's encrypted white-box library. */
public class RedCLSLoginTransDownloadSOData extends RedCLSLoginTransPetition {

	private String idSO;
	private String idTerm;
	private long timestamp;

	public void setIdSO(String idSO) {
		this.idSO = idSO;
	}

	public void setIdTerm(String idTerm) {
		this.idTerm = idTerm;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
