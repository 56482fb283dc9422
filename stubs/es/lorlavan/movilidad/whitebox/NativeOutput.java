/*
 * Stand-in for the white-box library's Java binding (see WhiteBoxManager): the result of one of
 * its functions, a status (0 = done) and the text it produced.
 */
package es.lorlavan.movilidad.whitebox;

public class NativeOutput {

	private final int status;
	private final String data;

	public NativeOutput(int status, String data) {
		this.status = status;
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public String getData() {
		return data;
	}
}
