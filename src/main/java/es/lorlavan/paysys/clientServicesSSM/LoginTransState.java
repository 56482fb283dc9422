package es.lorlavan.paysys.clientServicesSSM;

/** State of the transparent login, stored by ordinal under "ESTADO" in the LoginTrans preferences. */
public enum LoginTransState {
	NO_DISPONIBLE, SOLICITUD_ENVIADA, CODIGO_ACTIVADO
}
