package es.lorlavan.paysys.Operative.Managers;

/** A card sale: the amount (in currency units, e.g. 12.5) and a description that goes to the host. */
public class RedCLSOperativeWithCardData {

	private final double importe;
	private final String concepto;

	public RedCLSOperativeWithCardData(double importe, String concepto) {
		this.importe = importe;
		this.concepto = concepto;
	}

	public double getImporte() {
		return importe;
	}

	public String getConcepto() {
		return concepto;
	}
}
