package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.ArrayList;
import java.util.List;

/** A merchant (FUC and name) the logged-in user works for, with its terminals. */
public class RedCLSMerchantData {

	private String fuc;
	private String nombre;
	private final List<RedCLSTerminalData> terminalList = new ArrayList<>();

	public RedCLSMerchantData(String fuc, String nombre) {
		this.fuc = fuc;
		this.nombre = nombre;
	}

	public String getFuc() {
		return fuc;
	}

	public String getNombre() {
		return nombre;
	}

	public List<RedCLSTerminalData> getTerminalList() {
		return terminalList;
	}
}
