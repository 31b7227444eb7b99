/*
 * Relays map camera changes to the fragment's cluster manager so clustered charge-point markers
 * can regroup for the new camera position.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class CameraMoveListener implements GoogleMap.OnCameraChangeListener {
    final ChargingMapFragment owner;

    CameraMoveListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCameraChange(CameraPosition pos) {
        // Nothing is forwarded while the cluster manager is still null.
        if (this.owner.clusterManager != null) {
            this.owner.clusterManager.onCameraChange(pos);
        }
    }
}
