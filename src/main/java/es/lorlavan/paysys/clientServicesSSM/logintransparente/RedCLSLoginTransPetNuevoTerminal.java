package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** A request for a new terminal of the activated merchant. */
public class RedCLSLoginTransPetNuevoTerminal extends RedCLSLoginTransPetition {

	private long timestamp = System.currentTimeMillis();
}
