/*
 * Specializes RequestCallback so its success response carries ZoneCars.
 */
package ifac.td.taxi.usecase.callback;

import ifac.td.taxi.data.zonecars.model.ZoneCars;

public interface DispatchCallback extends RequestCallback<ZoneCars> {
}
