package es.lorlavan.paysys.Operative.Managers;

import java.util.Currency;
import java.util.Locale;

/**
 * A card operation as the host recorded it (read from its JSON answer). tipo: "0" sale, "3"
 * refund; importe in cents; tarjeta is the masked card number; verificacion is how the holder was
 * verified, "PIN" or "FIRMA".
 */
public class RedCLSTransactionData {

	public static final String TIPO_VENTA = "0";
	public static final String TIPO_DEVOLUCION = "3";

	private long id;
	private String tipo;
	private long importe;
	private String moneda;
	private String fecha;
	private String pedido;
	private String codAutorizacion;
	private String tarjeta;
	private String marca;
	private String verificacion;
	private String comercio;
	private String fuc;
	private String terminal;

	public long getId() {
		return id;
	}

	public String getTipo() {
		return tipo;
	}

	public long getImporte() {
		return importe;
	}

	public String getFecha() {
		return fecha;
	}

	public String getCodAutorizacion() {
		return codAutorizacion;
	}

	public String getVerificacion() {
		return verificacion;
	}

	public String getNombreTipo() {
		return TIPO_VENTA.equals(tipo) ? "Venta" : "Devolucion";
	}

	/** Amount with two decimals and the currency, e.g. "12,50 EUR". */
	public String getImporteTexto() {
		String currency = moneda;
		for (Currency c : Currency.getAvailableCurrencies()) {
			if (String.format(Locale.US, "%03d", c.getNumericCode()).equals(moneda)) currency = c.getCurrencyCode();
		}
		return String.format(Locale.US, "%d,%02d %s", importe / 100, importe % 100, currency);
	}

	/** The receipt, '\r' ending each line; the merchant's copy says how the holder was verified. */
	public String getTicket(boolean merchantCopy) {
		return (TIPO_VENTA.equals(tipo) ? "VENTA" : "DEVOLUCION") + "\r"
				+ "COMERCIO: " + comercio + "\r"
				+ "FUC: " + fuc + " TERMINAL: " + terminal + "\r"
				+ "FECHA: " + fecha + "\r"
				+ "TARJETA: " + tarjeta + " " + marca + "\r"
				+ "PEDIDO: " + pedido + "\r"
				+ "AUTORIZACION: " + codAutorizacion + "\r"
				+ "IMPORTE: " + getImporteTexto() + "\r"
				+ (merchantCopy ? ("PIN".equals(verificacion) ? "VERIFICADO POR PIN" : "FIRMA DEL TITULAR") : "COPIA PARA EL CLIENTE") + "\r";
	}
}
