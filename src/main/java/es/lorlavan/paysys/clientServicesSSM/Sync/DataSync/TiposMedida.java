package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/** A unit of measure of the server's list (see RespuestaUnidadesMedidaDTO). */
public class TiposMedida {

	private Integer idTipoMedida;
	private String descripcion;
}
