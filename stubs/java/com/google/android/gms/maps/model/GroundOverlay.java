// Stand-in for Google Play services' maps GroundOverlay (not available here). Nothing in the app adds
// one; the overlay field that holds it is only ever removed.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private boolean removed;

    GroundOverlay() {
    }

    public void remove() {
        removed = true;
    }
}
