/*
 * Retrofit declarations of two GET calls on zonecars paths; each sends the caller's Authorization
 * value unchanged.
 */
package ifac.td.taxi.data.apirest.service;

import ifac.td.taxi.data.zonecars.model.CarsAndServices;
import ifac.td.taxi.data.zonecars.model.ZoneCars;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Cars and services at the zones of a site, with Basic authorisation.
 */
public interface ZoneCarsApi {

    /**
     * Cars of one zone within a macrozone; both ids fill path segments.
     */
    @GET(value = "zonecars/{macrozone}/{zone}")
    Call<ZoneCars> getZoneCars(@Path(value = "macrozone") int macrozoneId,
                               @Path(value = "zone") int zoneId,
                               @Header(value = "Authorization") String authorization);

    /**
     * Cars and services of a whole macrozone, with no zone segment.
     */
    @GET(value = "zonecars/{macrozone}")
    Call<CarsAndServices> getCarsAndServices(@Path(value = "macrozone") int macrozoneId,
                                             @Header(value = "Authorization") String authorization);
}
