/*
 * Computes map camera bounds. It checks that a LatLngBounds is usable, builds the smallest box
 * around every item of a marker cluster for each item type, and widens a builder by a margin in
 * metres around its centre.
 */
package com.lorsalia.whitelabel.carsharing;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

public class MapBoundsUtils {

	/**
	 * True only when no coordinate is NaN and the northeast corner is strictly north and east of
	 * the southwest one. A single point, a zero-width box, or a box whose longitude range crosses
	 * the 180° meridian (east less than west) returns false.
	 */
	public static boolean isValidBounds(LatLngBounds bounds) {

		boolean result = false;

		if (bounds != null && bounds.northeast != null && bounds.southwest != null
				&& !Double.isNaN(bounds.northeast.latitude)
				&& !Double.isNaN(bounds.northeast.longitude)
				&& !Double.isNaN(bounds.southwest.latitude)
				&& !Double.isNaN(bounds.southwest.longitude)) {
			result = (bounds.northeast.latitude > bounds.southwest.latitude)
					&& (bounds.northeast.longitude > bounds.southwest.longitude);
		}

		return result;
	}

	public static LatLngBounds boundsOfChargePoints(
			Cluster<ChargePoint> pointMap) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// The four boundsOf methods differ only in item type; an empty cluster makes
		// builder.build() throw IllegalStateException.
		for (ChargePoint parking : pointMap.getItems()) {
			builder.include(parking.getPosition());
		}
		LatLngBounds latLngBounds = builder.build();
		return latLngBounds;
	}

	public static LatLngBounds boundsOfParkingLots(
			Cluster<ParkingLot> pointMap) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (ParkingLot parking : pointMap.getItems()) {
			builder.include(parking.getPosition());
		}
		LatLngBounds latLngBounds = builder.build();
		return latLngBounds;
	}  

	public static LatLngBounds boundsOfVehicles(
			Cluster<Veicolo> vehicleMap) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Veicolo vehicle : vehicleMap.getItems()) {
			builder.include(vehicle.getPosition());
		}
		LatLngBounds latLngBounds = builder.build();
		return latLngBounds;
	}

	/**
	 * Adds two points offset from the builder's current centre by half of marginMeters, at
	 * headings 45 and 215 degrees, so the builder grows to include them. The builder must already
	 * hold a point, or build() throws.
	 */
	public static void padBounds(LatLngBounds.Builder builder, int marginMeters) {
		LatLngBounds bounds = builder.build();
		LatLng centerLatLng = bounds.getCenter();

		// The integer division happens before widening to double, so 1001 gives 500.0 metres, not
		// 500.5.
		double paddingMeters = marginMeters / 2;
		double northWest = 45;
		double southEast = 215;

		LatLng latLngTopLeft = SphericalUtil.computeOffset(centerLatLng,
				paddingMeters, northWest);
		LatLng latLngBottomRight = SphericalUtil.computeOffset(centerLatLng,
				paddingMeters, southEast);
		builder.include(latLngTopLeft).include(latLngBottomRight);
	}

	public static LatLngBounds boundsOfBikeParkingLots(
			Cluster<BikeParkingLot> bikePointMap) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (BikeParkingLot bkp : bikePointMap.getItems()) {
			builder.include(bkp.getPosition());
		}
		LatLngBounds latLngBounds = builder.build();
		return latLngBounds;
	}

}
