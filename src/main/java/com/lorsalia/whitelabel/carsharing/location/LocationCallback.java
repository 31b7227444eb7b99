/*
 * Receives either a location fix or an error string from the location finders.
 */
package com.lorsalia.whitelabel.carsharing.location;

import android.location.Location;

public interface LocationCallback {
    void onError(String str);

    void onLocation(Location location);
}
