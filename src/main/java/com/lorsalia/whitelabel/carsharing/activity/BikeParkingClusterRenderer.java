/*
 * Draws BikeParkingLot markers for a Google Maps cluster manager. Groups of three or more lots
 * become one cluster marker: an inflated layout gets a medium or big background, is drawn onto a
 * 140×140 bitmap, and that bitmap becomes the icon. Single lots keep the default marker options
 * until they are placed on the map, and then get their icon swapped. In pickup mode the icon
 * follows the bike count, and in drop-off mode it follows whether the lot accepts drop-offs.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;

public class BikeParkingClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<BikeParkingLot> {



    /**
     * Background of the cluster currently being drawn; it is overwritten for each cluster.
     */
    private Drawable clusterIcon;
    /**
     * One inflated view is shared by every cluster bitmap; each cluster measures, lays out and
     * draws it again.
     */
    private View clusterView;
    private Activity activity;
    private BikeParkingLot parkingLot;
    private boolean dropoffMode;

    public BikeParkingClusterRenderer(Activity activity, com.google.android.gms.maps.GoogleMap googleMap, com.google.maps.android.clustering.ClusterManager<BikeParkingLot> clusterManager, BikeParkingLot parkingLot, boolean dropoffMode) {
        super(activity, googleMap, clusterManager);


        // Inflated with no parent, so its size comes only from the measure and layout calls in
        // onBeforeClusterRendered.
        this.clusterView = activity.getLayoutInflater().inflate(R.layout.map_cluster, null);
        this.activity = activity;
        this.parkingLot = parkingLot;
        this.dropoffMode = dropoffMode;
    }

    @Override
    protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster cluster) {
        // Returns true only when cluster.getSize() exceeds 2: 3 gives true, 2 gives false.
        return cluster.getSize() > 2;
    }

    @Override
    protected void onClusterItemRendered(BikeParkingLot item, com.google.android.gms.maps.model.Marker markerOptions) {
        super.onClusterItemRendered(item, markerOptions);


        // Pickup mode (dropoffMode false) chooses by bike count: 3 bikes gives the available icon
        // and 0 the unavailable one. A negative count matches no branch and keeps the default
        // marker. Drop-off mode chooses by isDropoffEnabled. Each branch also needs the activity
        // and its resources to be non-null; otherwise the icon stays as it was. Each match decodes
        // its drawable again.
        if (!dropoffMode && activity != null && activity.getResources() != null && (item.getAvailableBikes() > 0)) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_screen_marker_deposito_bici_disponibili)));
        } else if (!dropoffMode && activity != null && activity.getResources() != null && (item.getAvailableBikes() == 0)) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_screen_marker_deposito_bici_non_disponibili)));
        } else if (dropoffMode && item.isDropoffEnabled() && activity != null && activity.getResources() != null) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_screen_marker_deposito_disponibile)));
        } else if (!item.isDropoffEnabled() && dropoffMode && activity != null && activity.getResources() != null) {
            markerOptions.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_screen_marker_deposito_non_disponibile)));
        }


    }


    @Override
    protected void onBeforeClusterItemRendered(BikeParkingLot item, com.google.android.gms.maps.model.MarkerOptions markerOptions) {
        // Defers entirely to the default, so items first appear with default options until
        // onClusterItemRendered replaces the icon.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<BikeParkingLot> cluster, com.google.android.gms.maps.model.MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        clusterView.measure(activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_w), activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_h));


        // A getSize() below 5 uses the medium icon; for example, 3 or 4 give medium and 5 or more give
        // big.
        if (cluster.getSize() < 5) {
            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_bike_medium);
        } else {

            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_bike_big);
        }


        clusterView.setBackground(clusterIcon);

        // The bitmap and the layout bounds share the fixed 140×140 pixel size, so the view fills
        // the bitmap exactly whatever the dimension resources say.
        Bitmap b = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        clusterView.layout(0, 0, 140, 140);
        clusterView.draw(c);
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(b));

        // Horizontal 0.25 and vertical 1.0 put the map point a quarter of the way in from the
        // left, on the icon's bottom edge.
        markerOptions.anchor(0.25f, 1.0f);
    }


}
