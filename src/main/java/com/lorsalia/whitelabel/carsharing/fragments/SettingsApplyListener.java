/*
 * Passes the five flags from the multi settings dialog to BookingMapFragment's static
 * updateMapState for the host, with false as the last argument.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class SettingsApplyListener implements MultiSettingsDialogFragment.MultiSettingsListener {
    final BookingMapFragment host;

    SettingsApplyListener(BookingMapFragment host) {
        this.host = host;
    }

    @Override
    public void onSettingsChanged(boolean settings1, boolean settings2, boolean settings3,
                                  boolean settings5, boolean settings6) {
        BookingMapFragment.updateMapState(host, settings1, settings2, settings3, settings5, settings6, false);
    }
}
