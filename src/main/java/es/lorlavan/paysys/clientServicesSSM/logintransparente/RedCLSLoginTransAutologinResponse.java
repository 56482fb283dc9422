package es.lorlavan.paysys.clientServicesSSM.logintransparente;

/** Answer to an auto-login: the activation data of the terminal. */
public class RedCLSLoginTransAutologinResponse extends es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData {

	private DatosActivacion datosActivacion;

	public DatosActivacion getDatosActivacion() {
		return datosActivacion;
	}

	public static class DatosActivacion {
		private String codAct;
		private String fuc;
		private String terminal;
		private String tipo;
		private long idSolicitud;

		/** The activation code, encrypted with the request's public key. */
		public String getCodAct() {
			return codAct;
		}

		public String getFuc() {
			return fuc;
		}

		public String getTerminal() {
			return terminal;
		}

		public String getTipo() {
			return tipo;
		}

		public long getIdSolicitud() {
			return idSolicitud;
		}
	}
}
