/*
 * Draws charge-point markers on a Google Map through the clustering renderer. Groups of three or
 * more items become one cluster marker. A layout inflated once gets a medium or big background
 * chosen by group size, is laid out at 140 by 140 pixels and drawn into a bitmap that becomes the
 * marker icon. Single items get the charge-point icon after they are rendered. The same
 * clusterView is reused for every cluster, so each call sets its background and layout before
 * drawing.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

/**
 * Visualizzatore di cluster di colonnine.
 */
public class ChargePointClusterRenderer extends DefaultClusterRenderer<ChargePoint> {

    private View clusterView;
    private Drawable clusterIcon;
    private Activity activity;

    public ChargePointClusterRenderer(Activity activity, GoogleMap map, ClusterManager<ChargePoint> clusterManager) {
        super(activity, map, clusterManager);
        // Inflated without a parent, so its size comes only from the explicit measure and layout
        // calls below.
        clusterView = activity.getLayoutInflater().inflate(R.layout.map_cluster, null);
        this.activity = activity;
    }


    /**
     * Returns true only when cluster.getSize() is above 2, so 3 passes and 2 does not.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<ChargePoint> cluster) {
        return cluster.getSize() > 2;
    }

    @Override
    protected void onClusterItemRendered(ChargePoint item, Marker markerOptions) {
        super.onClusterItemRendered(item, markerOptions);
        // The charge-point bitmap is decoded from resources again for every item marker rendered.
        markerOptions.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.colonnina)));

    }

    @Override
    protected void onBeforeClusterItemRendered(ChargePoint item, MarkerOptions clusterOptions) {
        super.onBeforeClusterItemRendered(item, clusterOptions);
    }


    @Override
    protected void onBeforeClusterRendered(Cluster<ChargePoint> cluster, MarkerOptions clusterOptions) {


        super.onBeforeClusterRendered(cluster, clusterOptions);

        clusterView.measure(activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_w),
                activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_h));

        // cluster.getSize() below 5 selects the medium drawable. 5 or more selects the big one.
        if (cluster.getSize() < 5) {
            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_colonnine_medium);
        } else {
            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_colonnine_big);
        }

        clusterView.setBackground(clusterIcon);


        // The 140 by 140 bitmap matches the layout bounds set on clusterView, so the whole view
        // fits the canvas.
        Bitmap bitmap = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        clusterView.layout(0, 0, 140, 140);
        clusterView.draw(canvas);

        clusterOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // Anchor (0.25, 1) places the point a quarter of the way across the bottom edge on the
        // cluster's map position.
        clusterOptions.anchor(.25f, 1);


    }


}
