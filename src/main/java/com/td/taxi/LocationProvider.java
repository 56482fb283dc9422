/*
 * Declares a presence check and a getter for an Android Location.
 */
package com.td.taxi;

import android.location.Location;

public interface LocationProvider {
    boolean hasLocation();

    Location getLocation();
}
