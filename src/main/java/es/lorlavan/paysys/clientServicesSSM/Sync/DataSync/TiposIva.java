package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/** A VAT type of the server's list (see RespuestaIVADTO). */
public class TiposIva {

	private Integer idIva;
	private Double porcentaje;
}
