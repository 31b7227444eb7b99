/*
 * Draws parking-lot markers and cluster icons on a Google Map through the map utility library's
 * DefaultClusterRenderer hooks. Groups of more than two lots render as a cluster unless
 * ignoreClusters is set. A cluster's icon is made by laying out one inflated map_cluster view with
 * a size-dependent background and drawing it into a bitmap. Single lots get an icon chosen from
 * bookingLotId and the vehicle's plate: with no booking every lot shows the plain marker, and with
 * a booking only the booked lot stays visible.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

public class ParkingLotClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<ParkingLot> {
    /**
     * Inflated once in the constructor and reused for every cluster icon, so each render
     * overwrites its background and layout.
     */
    private View clusterView;
    private Drawable clusterDrawable;
    private Activity activity;
    /**
     * Id of the booked lot, or null when there is no booking; null selects the plain marker for
     * every lot.
     */
    private Long bookingLotId;
    /**
     * Vehicle whose plate chooses between the booking marker and the active-rental marker for the
     * booked lot.
     */
    private Veicolo vehicle;
    private boolean ignoreClusters;

    public ParkingLotClusterRenderer(Activity context, com.google.android.gms.maps.GoogleMap googleMap, com.google.maps.android.clustering.ClusterManager<ParkingLot> clusterManager, Long bookingLotId, Veicolo vehicle, boolean ignoreClusters) {
        super(context, googleMap, clusterManager);

        // Inflated with no parent, so no layout params are applied; size comes only from the
        // explicit measure and layout calls when a cluster is drawn.
        this.clusterView = context.getLayoutInflater().inflate(R.layout.map_cluster, null);
        this.activity = context;
        this.bookingLotId = bookingLotId;
        this.vehicle = vehicle;
        this.ignoreClusters = ignoreClusters;
    }

    @Override
    protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster cluster) {
        // True only when cluster.getSize() exceeds 2 and ignoreClusters is false; for example 3 gives
        // true and 2 gives false. With ignoreClusters set it is always false.
        return cluster.getSize() > 2 && !this.ignoreClusters;
    }

    @Override
    protected void onClusterItemRendered(ParkingLot item, com.google.android.gms.maps.model.Marker markerOptions) {
        // The default handling runs first; the icon or visibility set below then overrides it.
        super.onClusterItemRendered(item, markerOptions);

        if (this.bookingLotId == null) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_screen_marker_map)));
        } else if (this.bookingLotId != null && this.bookingLotId.longValue() == item.getId() && (this.vehicle == null || this.vehicle.getPlate() == null || this.vehicle.getPlate().length() <= 0)) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_screen_marker_map_prenotazione_auto)));
        } else if (this.bookingLotId != null && this.bookingLotId.longValue() == item.getId() && this.vehicle != null && this.vehicle.getPlate() != null && this.vehicle.getPlate().length() > 0) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.noleggio_attivo)));
        } else {
            // When a booking exists, every other lot gets setVisible(false).
            markerOptions.setVisible(false);
        }

    }

    @Override
    protected void onBeforeClusterItemRendered(ParkingLot item, com.google.android.gms.maps.model.MarkerOptions itemOptions) {
        super.onBeforeClusterItemRendered(item, itemOptions);
    }

    @Override
    protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<ParkingLot> cluster, com.google.android.gms.maps.model.MarkerOptions clusterOptions) {
        super.onBeforeClusterRendered(cluster, clusterOptions);

        // The dimension pixel values are passed straight as measure specs; with no mode bits set
        // they read as UNSPECIFIED carrying that size.
        this.clusterView.measure(
                this.activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_w),
                this.activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_h)
        );

        // Clusters of 3 or 4 lots get the medium background and 5 or more the big one; clusters of
        // 2 or fewer never reach here because shouldRenderAsCluster rejects them.
        if (cluster.getSize() < 5) {
            this.clusterDrawable = this.activity.getResources().getDrawable(R.drawable.cluster_booking_medium);
        } else {
            this.clusterDrawable = this.activity.getResources().getDrawable(R.drawable.cluster_booking_big);
        }

        this.clusterView.setBackground(this.clusterDrawable);

        // Fixed 140 by 140 pixel ARGB_8888 bitmap, independent of the dimension values measured
        // above.
        Bitmap clusterImage = Bitmap.createBitmap(
                140,
                140,
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(clusterImage);
        // Lays the view out over the same 140 pixel square so it fills the bitmap when drawn.
        this.clusterView.layout(
                0,
                0,
                140,
                140
        );

        this.clusterView.draw(canvas);

        clusterOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(clusterImage));
        // The anchor point a quarter of the way across and on the bottom edge of the icon is
        // placed on the cluster's map position.
        clusterOptions.anchor(0.25F, 1.0F);
    }
}
