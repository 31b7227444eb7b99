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

/**
 * Draws ParkingLot markers and cluster icons. The booked lot's icon depends on whether the vehicle
 * has a plate.
 */
public class ParkingLotClusterRenderer extends b.b.d.a.a.b.f<ParkingLot> {
    private View clusterView;
    private Drawable clusterDrawable;
    private Activity activity;
    private Long bookingLotId;
    private Veicolo vehicle;
    private boolean ignoreClusters;

    public ParkingLotClusterRenderer(Activity context, com.google.android.gms.maps.c_2 googleMap, b.b.d.a.a.d<ParkingLot> clusterManager, Long bookingLotId, Veicolo vehicle, boolean ignoreClusters) {
        super(context, googleMap, clusterManager);

        // Inflated once with no parent and reused to draw every cluster bitmap.
        this.clusterView = context.getLayoutInflater().inflate(R.layout.map_cluster, null);
        this.activity = context;
        this.bookingLotId = bookingLotId;
        this.vehicle = vehicle;
        this.ignoreClusters = ignoreClusters;
    }

    @Override
    protected boolean b(b.b.d.a.a.a_2 cluster) {
        // True only when cluster.b() exceeds 2 and ignoreClusters is false; for example 3 gives
        // true and 2 gives false. With ignoreClusters set it is always false.
        return cluster.b() > 2 && !this.ignoreClusters;
    }

    @Override
    protected void a(ParkingLot item, com.google.android.gms.maps.model.e markerOptions) {
        super.a(item, markerOptions);

        // With no booking, every lot gets the default marker.
        if (this.bookingLotId == null) {
            markerOptions.a(com.google.android.gms.maps.model.b_2.a(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_screen_marker_map)));
        } else if (this.bookingLotId != null && this.bookingLotId.longValue() == item.getId() && (this.vehicle == null || this.vehicle.getPlate() == null || this.vehicle.getPlate().length() <= 0)) {
            markerOptions.a(com.google.android.gms.maps.model.b_2.a(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_screen_marker_map_prenotazione_auto)));
        } else if (this.bookingLotId != null && this.bookingLotId.longValue() == item.getId() && this.vehicle != null && this.vehicle.getPlate() != null && this.vehicle.getPlate().length() > 0) {
            markerOptions.a(com.google.android.gms.maps.model.b_2.a(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.noleggio_attivo)));
        } else {
            // When a booking exists, every other lot gets a(false).
            markerOptions.a(false);
        }

    }

    @Override
    protected void a(ParkingLot item, com.google.android.gms.maps.model.f itemOptions) {
        super.a(item, itemOptions);
    }

    @Override
    protected void a(b.b.d.a.a.a_2<ParkingLot> cluster, com.google.android.gms.maps.model.f clusterOptions) {
        super.a(cluster, clusterOptions);

        this.clusterView.measure(
                this.activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_w),
                this.activity.getResources().getDimensionPixelSize(R.dimen.map_cluster_image_h)
        );

        // Below 5 uses the medium drawable; 5 and above use the big one.
        if (cluster.b() < 5) {
            this.clusterDrawable = this.activity.getResources().getDrawable(R.drawable.cluster_booking_medium);
        } else {
            this.clusterDrawable = this.activity.getResources().getDrawable(R.drawable.cluster_booking_big);
        }

        this.clusterView.setBackground(this.clusterDrawable);

        // A 140x140 ARGB_8888 bitmap takes 140*140*4 = 78400 bytes and is built anew for each
        // cluster.
        Bitmap clusterImage = Bitmap.createBitmap(
                140,
                140,
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(clusterImage);
        // Layout bounds match the bitmap size, so the view fills the whole canvas.
        this.clusterView.layout(
                0,
                0,
                140,
                140
        );

        this.clusterView.draw(canvas);

        clusterOptions.a(com.google.android.gms.maps.model.b_2.a(clusterImage));
        clusterOptions.a(0.25F, 1.0F);
    }
}
