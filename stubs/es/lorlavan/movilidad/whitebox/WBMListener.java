/*
 * Stand-in for the white-box library's Java binding (see WhiteBoxManager): receives the result of
 * a function run by asyncCall.
 */
package es.lorlavan.movilidad.whitebox;

public interface WBMListener {
	void done(NativeOutput result);
}
