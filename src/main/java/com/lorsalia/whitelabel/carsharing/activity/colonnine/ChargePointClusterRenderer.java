package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

/**
 * Visualizzatore di cluster di colonnine.
 */
public class ChargePointClusterRenderer extends b.b.d.a.a.b.f<ChargePoint> {

    private View clusterView;
    private Drawable clusterIcon;
    private Activity activity;

    public ChargePointClusterRenderer(Activity activity, com.google.android.gms.maps.c_2 map, b.b.d.a.a.d<ChargePoint> clusterManager) {
        super(activity, map, clusterManager);
        clusterView = activity.getLayoutInflater().inflate(R.layout.map_cluster, null);
        this.activity = activity;
    }


    /**
     * Returns true only when cluster.b() is above 2, so 3 passes and 2 does not.
     */
    @Override
    protected boolean b(b.b.d.a.a.a_2 cluster) {
        return cluster.b() > 2;
    }

    @Override
    protected void a(ChargePoint item, com.google.android.gms.maps.model.e markerOptions) {
        super.a(item, markerOptions);
        // Every single charge point gets the same colonnina bitmap, decoded again on each call.
        markerOptions.a(com.google.android.gms.maps.model.b_2.a(BitmapFactory.decodeResource(activity.getResources(), R.drawable.colonnina)));

    }

    @Override
    protected void a(ChargePoint item, com.google.android.gms.maps.model.f clusterOptions) {
        super.a(item, clusterOptions);
    }


    /**
     * One shared clusterView is measured, laid out and drawn for every cluster. Each bitmap is a
     * snapshot of it, so calls must run one at a time.
     */
    @Override
    protected void a(b.b.d.a.a.a_2<ChargePoint> cluster, com.google.android.gms.maps.model.f clusterOptions) {


        super.a(cluster, clusterOptions);

        clusterView.measure(activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_w),
                activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_h));

        // cluster.b() below 5 selects the medium drawable. 5 or more selects the big one.
        if (cluster.b() < 5) {
            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_colonnine_medium);
        } else {
            clusterIcon = activity.getResources().getDrawable(R.drawable.cluster_colonnine_big);
        }

        clusterView.setBackground(clusterIcon);


        // The bitmap is a fixed 140×140 pixels whatever the measured dimensions are. The layout
        // bounds below must match it for the view to fill the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        clusterView.layout(0, 0, 140, 140);
        clusterView.draw(canvas);

        clusterOptions.a(com.google.android.gms.maps.model.b_2.a(bitmap));
        clusterOptions.a(.25f, 1);


    }


}
