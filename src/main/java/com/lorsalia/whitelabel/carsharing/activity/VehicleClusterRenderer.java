package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

/**
 * Draws on-demand vehicle markers. The icon follows the vehicle state with the same priority as
 * the map: booked, then rented, then LOW_CHARGE, then available. The title is the plate.
 */
public class VehicleClusterRenderer extends DefaultClusterRenderer<Veicolo> {

    public VehicleClusterRenderer(Context context, GoogleMap googleMap, ClusterManager<Veicolo> clusterManager) {
        super(context, googleMap, clusterManager);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Veicolo> cluster) {
        // Same threshold as the parking lot and bike renderers: 3 or more vehicles form a cluster.
        return cluster.getSize() > 2;
    }

    @Override
    protected void onBeforeClusterItemRendered(Veicolo vehicle, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(vehicle, markerOptions);
        int icon;
        if (vehicle.isPrenotata()) {
            icon = R.drawable.prenotata;
        } else if (vehicle.isNoleggiata()) {
            icon = R.drawable.noleggio_attivo;
        } else if ("LOW_CHARGE".equalsIgnoreCase(vehicle.getVehicleState())) {
            icon = R.drawable.v_low_charge;
        } else {
            icon = R.drawable.disponibile;
        }
        markerOptions.title(vehicle.getPlate());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
    }
}
