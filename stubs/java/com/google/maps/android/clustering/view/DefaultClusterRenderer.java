// Stand-in for android-maps-utils' DefaultClusterRenderer (not available here): puts one marker on the
// map for each cluster of 4 or more items (a round badge with the count) and one per item otherwise,
// through the manager's marker collections, with the same hooks around each marker as the real one.
// Markers are replaced at once instead of being animated.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final float density;
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, T> markerToItem = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerToCluster = new HashMap<>();
    private ClusterManager.OnClusterClickListener<T> clickListener;
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.clusterManager = clusterManager;
    }

    @Override
    public void onAdd() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return itemClickListener != null && itemClickListener.onClusterItemClick(markerToItem.get(marker));
            }
        });
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return clickListener != null && clickListener.onClusterClick(markerToCluster.get(marker));
            }
        });
    }

    @Override
    public void onRemove() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(null);
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(null);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
        markerToItem.clear();
        markerToCluster.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = clusterManager.getClusterMarkerCollection().addMarker(options);
                markerToCluster.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = clusterManager.getMarkerCollection().addMarker(options);
                    markerToItem.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        clickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // A 40 dp blue disc with the item count in white.
        int size = Math.round(40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x00, 0x99, 0xcc));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // This always draws the exact count in one fixed colour. The library's renderer instead
        // labels counts of 10 or more by bucket, such as "20+" for 25 items, and shades the disc
        // by cluster size.
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }
}
