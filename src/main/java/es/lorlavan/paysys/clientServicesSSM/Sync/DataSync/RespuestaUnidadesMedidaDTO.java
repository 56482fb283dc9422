/*
 * Collects a response code, its description and a list of measure types, which can be filled one
 * entry at a time or replaced whole.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**Clase encargada de almacenar la respuesta a solicitar los tipos de medida**/

public class RespuestaUnidadesMedidaDTO {
	private int respCode;
	private String respDesc;
	private List<TiposMedida> medidas;
	
	/**
	 * Ignores null and creates the list on the first append, so getMedidas stays null until an
	 * append or a setMedidas call.
	 */
	public void appendTipoMedida(TiposMedida medida){
		if (medida != null){
			if (medidas == null){
				medidas = new ArrayList<TiposMedida>();
			}
			medidas.add(medida);
		}
	}
	
	public List<TiposMedida> getMedidas() {
		return medidas;
	}
	
	public int getRespCode() {
		return respCode;
	}
	public String getRespDesc() {
		return respDesc;
	}
	
	public void setMedidas(List<TiposMedida> medidas) {
		this.medidas = medidas;
	}
	
	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}
	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
	
	
}
