/*
 * Receives the toggle settings dialog's result for one charging map fragment, the one it was built
 * with, and forwards it to that fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.lorsalia.whitelabel.carsharing.fragments.ToggleSettingsDialogFragment;

class SettingsApplyListener implements ToggleSettingsDialogFragment.SettingsDialogListener {
    /**
     * The fragment whose charge points follow the dialog's choices.
     */
    final ChargingMapFragment owner;

    SettingsApplyListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSettingsChanged(boolean mapMode, boolean hybridMode, boolean trafficMode, boolean showBenzinai, boolean showNumberOnMarker) {
        // Only trafficMode is used, passed to updateChargePoints; the other flags are ignored.
        this.owner.updateChargePoints(trafficMode);
    }
}
