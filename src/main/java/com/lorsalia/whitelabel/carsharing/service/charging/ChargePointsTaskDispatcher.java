/*
 * A single shared service starts the charge points list request. Each call builds a fresh task and
 * a fresh LoginInterceptor, stores the interceptor in the inherited field and runs the task
 * through it.
 */
package com.lorsalia.whitelabel.carsharing.service.charging;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.service.BaseService;
import com.lorsalia.whitelabel.carsharing.task.colonnine.ChargePointsListTask;

/**
 * Loads the user's charge points (GET users/self/chargepoints) through LoginInterceptor; the
 * ArrayList of ChargePoint goes to the PendingIntent as "data".
 */
public class ChargePointsTaskDispatcher extends BaseService {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	protected static ChargePointsTaskDispatcher instance = null;

	public ChargePointsTaskDispatcher(Context context) {
		super(context);
	}

	public static ChargePointsTaskDispatcher getInstance(Context context) {
		if (instance == null)
			instance = new ChargePointsTaskDispatcher(context.getApplicationContext());
		return instance;
	}

	public void requestChargePoints(PendingIntent feedback) {
		ChargePointsListTask task = new ChargePointsListTask(feedback, context);
		// Each request replaces the inherited loginInterceptor, so the field only refers to the
		// most recent call's interceptor.
		loginInterceptor = new LoginInterceptor(context);
		loginInterceptor.execute(task);
	}

	/**
	 * Alias that sends the same request with the same feedback as requestChargePoints.
	 */
	public void loadChargePoints(PendingIntent feedback) {
		requestChargePoints(feedback);
	}
}
