package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** The acknowledgement that the white-box library was received and verified. */
public class RedCLSLoginTransPetAckData extends RedCLSLoginTransPetition {

	private long timestamp = System.currentTimeMillis();
}
