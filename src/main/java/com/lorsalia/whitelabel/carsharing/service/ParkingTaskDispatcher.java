package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;
import com.lorsalia.whitelabel.carsharing.task.BikeParkingLotDetailTask;
import com.lorsalia.whitelabel.carsharing.task.BikeParkingLotsTask;
import com.lorsalia.whitelabel.carsharing.task.VehicleTask;
import com.lorsalia.whitelabel.carsharing.task.VehicleWithIdTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Loads what the map shows (vehicles, parking lots, bike parking lots) and the detail of one
 * vehicle or bike parking lot. Each call runs one task through LoginInterceptor; the result goes
 * to the PendingIntent passed in.
 */
public class ParkingTaskDispatcher extends BaseService {

	protected static ParkingTaskDispatcher instance = null;

	public ParkingTaskDispatcher(Context context) {
		super(context);
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static ParkingTaskDispatcher getInstance(Context context) {
		if (instance == null)
			instance = new ParkingTaskDispatcher(context.getApplicationContext());
		return instance;
	}

	/**
	 * GET vehicles/availables. The server path only lists available vehicles, so state is only
	 * logged.
	 */
	public void fetchVehicles(PendingIntent feedback, String state) {
		loginInterceptor = new LoginInterceptor(context);
		VehicleTask task = new VehicleTask(feedback, context, loginInterceptor);
		DebugLog.debug("CarSharing", "fetchVehicles " + state);
		loginInterceptor.execute(task);
	}

	/**
	 * GET users/self/parking_lots, through RentalService.
	 */
	public void fetchParkingLots(PendingIntent feedback) {
		RentalService.getInstance(context).fetchParkingLots(feedback);
	}

	/**
	 * GET users/self/bikes/parking_lots.
	 */
	public void fetchBikeParkingLots(PendingIntent feedback) {
		BikeParkingLotsTask task = new BikeParkingLotsTask(feedback, context);
		loginInterceptor = new LoginInterceptor(context);
		loginInterceptor.execute(task);
	}

	/**
	 * GET vehicles/{id}.
	 */
	public void fetchVehicleDetail(PendingIntent feedback, String vehicleId) {
		VehicleWithIdTask task = new VehicleWithIdTask(feedback, context, vehicleId);
		loginInterceptor = new LoginInterceptor(context);
		loginInterceptor.execute(task);
	}

	/**
	 * Same request as fetchVehicleDetail, for the active rental's vehicle.
	 */
	public void loadVehicle(PendingIntent feedback, String vehicleId) {
		fetchVehicleDetail(feedback, vehicleId);
	}

	/**
	 * GET users/self/bikes/parking_lots/{id}.
	 */
	public void loadBikeParkingLotDetail(PendingIntent feedback, BikeParkingLot parkingLot) {
		BikeParkingLotDetailTask task = new BikeParkingLotDetailTask(feedback, context, parkingLot.getId());
		loginInterceptor = new LoginInterceptor(context);
		loginInterceptor.execute(task);
	}
}
