/*
 * Carries the fuc, terminal number, type and app package name of a transparent-login request; the
 * inherited getPetition turns these fields into Gson JSON and signs them.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;

/** A merchant terminal's request for transparent login. */
public class RedCLSLoginTransSolicitudAccesoData extends RedCLSLoginTransPetition {

	private String fuc;
	private int terminal;
	private String tipo;
	private String bundle;

	/**
	 * The package name is taken once, here; it is the only field the constructor sets.
	 */
	public RedCLSLoginTransSolicitudAccesoData(Context context) {
		bundle = context.getPackageName();
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
