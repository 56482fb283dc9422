/*
 * Collects a response code, its description and a list of VAT types, which can be built one entry
 * at a time or replaced whole.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**Clase encargada de almacenar la respuesta a solicitar los iva's**/

public class RespuestaIVADTO {
	private int respCode;
	private String respDesc;
	private List<TiposIva> tiposIva;
	
	/**
	 * Null entries are skipped and the list is created on first use, so getTiposIva returns null
	 * until something is appended or set.
	 */
	public void appendTipoIva(TiposIva iva){
		if (iva != null){
			if (tiposIva == null){
				tiposIva = new ArrayList<TiposIva>();
			}
			tiposIva.add(iva);
		}
	}
	
	public int getRespCode() {
		return respCode;
	}
	public String getRespDesc() {
		return respDesc;
	}
	public List<TiposIva> getTiposIva() {
		return tiposIva;
	}
	
	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}
	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
	public void setTiposIva(List<TiposIva> tiposIva) {
		this.tiposIva = tiposIva;
	}
}
