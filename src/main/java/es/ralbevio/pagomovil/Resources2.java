/*
 * Groups two resource identifier constants under one nested holder class.
 */
package es.ralbevio.pagomovil;

public final class Resources2 {
	public static final class ResourceIds {
		public static final int primaryResourceId = R.array.spinner;
		public static final int secondaryResourceId = R.array.panel_submenu;
	}
}
