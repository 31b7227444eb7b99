/*
 * Confirms a car drop-off identified by a scanned QR code, sending position and accuracy in a PUT
 * whose path depends on whether the rental is on-demand or booked. On success, the returned
 * RentalDetail replaces the rental state held in the RentalAppState singleton: the ids are moved
 * along, and vehicle, plate and state are reset to LIBERO. The singleton's current view is sent as
 * the unplugged reason, and for on-demand rentals its pickup rental id picks the path.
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

public class ConfermaDropoffQrCodeTask extends AuthenticatedRequestTask
{
	private long idNoleggio;
	private long idBooking;
	private Segnalazione segnalazione;
	private String qrCode;
	private double lat;
	private double lon;
	private double accuracy;
	/**
	 * Set by both constructors; it hides the inherited field of the same name and is the context
	 * used for every RentalAppState lookup here.
	 */
	private Context context;
	private RentalAppState.ServiceType appView;

	/**
	 * Leaves idBooking at 0, which only the BOOKING_CAR path reads.
	 */
	public ConfermaDropoffQrCodeTask(String qrCode, Segnalazione segnalazione, PendingIntent pendingIntent,
									 Context context, long idNoleggio, double lat, double lon,
									 double accuracy, RentalAppState.ServiceType appView)
	{
		super(pendingIntent, context);
		this.idNoleggio = idNoleggio;
		this.segnalazione = segnalazione;
		this.qrCode = qrCode;
		this.accuracy = accuracy;
		this.lat = lat;
		this.lon = lon;
		this.context = context;
		this.appView = appView;
	}

	public ConfermaDropoffQrCodeTask(String qrCode, Segnalazione segnalazione, PendingIntent pendingIntent,
									 Context context, long idNoleggio, double lat, double lon,
									 double accuracy, long idBooking, RentalAppState.ServiceType appView)
	{
		super(pendingIntent, context);
		this.idNoleggio = idNoleggio;
		this.idBooking = idBooking;
		this.segnalazione = segnalazione;
		this.qrCode = qrCode;
		this.accuracy = accuracy;
		this.lat = lat;
		this.lon = lon;
		this.context = context;
		this.appView = appView;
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
			// Order matters: the pickup id and the booking id are read before the booking id is
			// cleared, so setRentalId must stay ahead of setBookingId(null) or it would receive
			// null.
			RentalAppState.getInstance(context).setRecoveryRentalId(RentalAppState.getInstance(context).getPickupRentalId());
			RentalAppState.getInstance(context).setRentalId(RentalAppState.getInstance(context).getBookingId());
			RentalAppState.getInstance(context).setBookingId(null);
			RentalAppState.getInstance(context).setVehicle(null);
			RentalAppState.getInstance(context).setRentalReference("");
			RentalAppState.getInstance(context).setPlate("");
			RentalAppState.getInstance(context).setRentalState(RentalAppState.RentalState.LIBERO);
			// Login is required exactly when the active charging session has a non-empty connector
			// code, and that same code becomes the auth token.
			RentalAppState.getInstance(context).setLoginRequired(!TextUtils.isEmpty(detail.getActiveChargingSessionConnectorCode()));
			RentalAppState.getInstance(context).setAuthToken(detail.getActiveChargingSessionConnectorCode());

		}
		catch (Exception e)
		{
			// Once the first exception is logged, control falls through to return detail, which is
			// null if the mapping failed or the parsed object if a later state update threw. The
			// inner null return is reached only when logging itself throws.
			try
			{
				DebugLog.error("***", e.getMessage());
			}
			catch (Exception e1)
			{
				DebugLog.error("***", e1.getMessage());
				return null;
			}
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
		parameters.put("qrCode", this.qrCode);
		parameters.put("plate", null);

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
		switch (appView)
		{
			case ONDEMAND_CAR:
				// Uses the pickup rental id from RentalAppState instead of idNoleggio, truncated
				// to int, e.g. 123 gives "users/self/rentals/123". Service types other than these
				// two cases leave the path empty.
				path = "users/self/rentals/" + RentalAppState.getInstance(context).getPickupRentalId().intValue();
				break;
			case BOOKING_CAR:
				path = "users/self/bookings/" + idBooking + "/rentals/" + idNoleggio;
				break;
		}

		return path;
	}
}
