/*
 * Specializes RequestCallback so its success response carries CarsAndServices.
 */
package ifac.td.taxi.usecase.callback;

import ifac.td.taxi.data.zonecars.model.CarsAndServices;

public interface InvoiceCallback extends RequestCallback<CarsAndServices> {
}
