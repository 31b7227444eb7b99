/*
 * Confirms a car drop-off identified by plate, PUTting the plate, position, accuracy and state
 * DROPOFF to an on-demand or booking rental path. The returned RentalDetail updates the
 * RentalAppState singleton in the same order and with the same resets as the QR-code drop-off. The
 * singleton's current view, when non-empty, is sent as the unplugged reason.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfermaDropoffTargaTask extends AuthenticatedRequestTask
{
	private Long idNoleggio;
	private Long idBooking;
	private String targa;
	/**
	 * These boxed values must be non-null, since Double.toString unboxes them when the body is
	 * built.
	 */
	private Double lat;
	private Double lon;
	private Double accuracy;
	private RentalAppState.ServiceType currAppView;

	/**
	 * Leaves idBooking null, which only the BOOKING_CAR path reads; this constructor also assigns
	 * the inherited context field directly.
	 */
	public ConfermaDropoffTargaTask(String targa, Segnalazione segnalazione, PendingIntent pendingIntent,
									 Context context, Double lat, Double lon, Double accuracy, Long idNoleggio, RentalAppState.ServiceType appState)
	{
		super(pendingIntent, context);
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.context = context;
		this.targa = targa;
		this.idNoleggio = idNoleggio;
		this.currAppView = appState;
	}

	public ConfermaDropoffTargaTask(String targa, Segnalazione segnalazione, PendingIntent pendingIntent,
									 Context context, Double lat, Double lon, Double accuracy,
									 Long idNoleggio, Long idBooking, RentalAppState.ServiceType appState)
	{
		super(pendingIntent, context);
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.idBooking = idBooking;
		this.idNoleggio = idNoleggio;
		this.targa = targa;
		this.currAppView = appState;
	}

	@Override
	public Serializable decodeResponse(JSONObject response)
	{
		RentalDetail detail = null;

		try
		{
			Gson mapper = new Gson();
			detail = mapper.fromJson(response.toString(), RentalDetail.class);

			RentalAppState.getInstance(context).setRentalDetail(detail);
			RentalAppState.getInstance(context).setRecoveryRentalId(RentalAppState.getInstance(context).getPickupRentalId());
			// The booking id must be copied into the rental id before the next line clears it.
			RentalAppState.getInstance(context).setRentalId(RentalAppState.getInstance(context).getBookingId());
			RentalAppState.getInstance(context).setBookingId(null);
			RentalAppState.getInstance(context).setVehicle(null);
			RentalAppState.getInstance(context).setRentalReference("");
			RentalAppState.getInstance(context).setPlate("");
			RentalAppState.getInstance(context).setRentalState(RentalAppState.RentalState.LIBERO);
			RentalAppState.getInstance(context).setLoginRequired(!TextUtils.isEmpty(detail.getActiveChargingSessionConnectorCode()));
			RentalAppState.getInstance(context).setAuthToken(detail.getActiveChargingSessionConnectorCode());
		}
		catch (Exception e1)
		{
			DebugLog.error("***", e1.getMessage());
		}

		return detail;
	}

	@Override
	protected boolean hasToManageStato()
	{
		return false;
	}

	@Override
	public String getBodyParameters()
	{
		String json = "";
		Map<String, String> parameters = new HashMap<String, String>();
		// Unlike the QR-code drop-off, the body carries the plate and no qrCode key.
		parameters.put("plate", targa);
		parameters.put("latitude", Double.toString(lat));
		parameters.put("longitude", Double.toString(lon));
		parameters.put("accuracy", Double.toString(accuracy));

		parameters.put("state", "DROPOFF");
		if(!TextUtils.isEmpty(RentalAppState.getInstance(context).getCurrentView())) {
			parameters.put("unpluggedReason", RentalAppState.getInstance(context).getCurrentView());
		}

		json = new JSONObject(parameters).toString();

		return json;
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.PUT;
	}

	@Override
	public Map<String, String> getRequestParameters()
	{
		return null;
	}

	@Override
	public String getRequestPath()
	{
		String path = "";

		// Unlike the QR-code drop-off, the on-demand path uses idNoleggio directly, e.g. 9 gives
		// "users/self/rentals/9"; BOOKING_CAR also needs idBooking, e.g. 5 and 9 give
		// "users/self/bookings/5/rentals/9".
		switch (currAppView)
		{
			case ONDEMAND_CAR:
				path = "users/self/rentals/" + idNoleggio;
				break;
			case BOOKING_CAR:
				path = "users/self/bookings/" + idBooking + "/rentals/" + idNoleggio;
				break;
		}

		return path;
	}
}
