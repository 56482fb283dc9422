package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.clientServicesSSM.RedCLSUserInfo;

/** A terminal of a merchant, as the login gave it, with the logged-in user (and its session). */
public class RedCLSTerminalData {

	private final String fuc;
	private final String nombreComercio;
	private final String terminal;
	private final String moneda;
	private final RedCLSUserInfo user;

	public RedCLSTerminalData(String fuc, String nombreComercio, String terminal, String moneda, RedCLSUserInfo user) {
		this.fuc = fuc;
		this.nombreComercio = nombreComercio;
		this.terminal = terminal;
		this.moneda = moneda;
		this.user = user;
	}

	public String getFuc() {
		return fuc;
	}

	public String getNombreComercio() {
		return nombreComercio;
	}

	public String getTerminal() {
		return terminal;
	}

	/** ISO 4217 numeric code of the terminal's currency ("978" = EUR). */
	public String getMoneda() {
		return moneda;
	}

	public RedCLSUserInfo getUser() {
		return user;
	}
}
