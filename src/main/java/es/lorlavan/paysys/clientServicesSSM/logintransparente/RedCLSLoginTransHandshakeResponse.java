package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** The server's side of the key exchange: its public key and the library the terminal is to download. */
public class RedCLSLoginTransHandshakeResponse extends es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData {

	private String idSO;
	private String idTerm;
	private String integridad;
	private String certPublico;

	public String getIdSO() {
		return idSO;
	}

	public String getIdTerm() {
		return idTerm;
	}

	/** SHA-256 (hex) of the decrypted library. */
	public String getIntegridad() {
		return integridad;
	}

	/** The server's EC public key (X.509, hex). */
	public String getCertPublico() {
		return certPublico;
	}
}
