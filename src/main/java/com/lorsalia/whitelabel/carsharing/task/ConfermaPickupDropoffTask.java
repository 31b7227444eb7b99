/*
 * Posts a vehicle report for a rental's pickup or drop-off to an on-demand or booking path, taking
 * the report either as a Segnalazione object or as a ready JSON string. After a reply to an "end"
 * action, the booking id in RentalAppState is cleared.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ConfermaPickupDropoffTask extends AuthenticatedRequestTask
{
	private long idNoleggio;
	private long idBooking;
	private Segnalazione segnalazione;
	private String segnalazione_string;
	private String action;
	private RentalAppState.ServiceType appView;

	/**
	 * Leaves idBooking at 0, which only the BOOKING_CAR path reads.
	 */
	public ConfermaPickupDropoffTask(Segnalazione segnalazione, PendingIntent pendingIntent, Context context,
									 long idNoleggio, String action, RentalAppState.ServiceType appView)
	{
		super(pendingIntent, context);
		this.idNoleggio = idNoleggio;
		this.segnalazione = segnalazione;
		this.action = action;
		this.appView = appView;
	}

	public ConfermaPickupDropoffTask(Segnalazione segnalazione, PendingIntent pendingIntent, Context context,
									 long idNoleggio, String action, long idBooking, RentalAppState.ServiceType appView)
	{
		super(pendingIntent, context);
		this.idNoleggio = idNoleggio;
		this.context = context;
		this.segnalazione = segnalazione;
		this.idBooking = idBooking;
		this.action = action;
		this.appView = appView;
	}

	public ConfermaPickupDropoffTask(String segnalazione, PendingIntent pendingIntent, Context context,
									 long idNoleggio, String action, long idBooking, RentalAppState.ServiceType appView) {
		super(pendingIntent, context);
		this.idNoleggio = idNoleggio;
		this.context = context;
		this.segnalazione_string = segnalazione;
		this.idBooking = idBooking;
		this.action = action;
		this.appView = appView;
	}

	@Override
	public Serializable decodeResponse(JSONObject response)
	{
		// action must be non-null, since equalsIgnoreCase is called on it; both "END" and "end"
		// clear the booking id.
		if (action.equalsIgnoreCase("end"))
			RentalAppState.getInstance(context).setBookingId(null);

		// A constant 0L is returned whatever the response holds.
		return 0L;
	}

	@Override
	protected boolean hasToManageStato()
	{
		// Unlike the other tasks alongside it, this one returns true here.
		return true;
	}

	@Override
	public String getBodyParameters() {
		if (segnalazione != null) {
			// The object form wins when both forms are set; its rental action is stamped from
			// action only after this log line, so the logged JSON does not yet carry the action.
			DebugLog.debug("CarSharing2", segnalazione.toJsonString());
			segnalazione.setRentalAction(action);
			return segnalazione.toJsonString();
		} else if (!TextUtils.isEmpty(segnalazione_string)) {
			return segnalazione_string;
		}
		return null;
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.POST;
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
				path = "users/self/rentals/" + idNoleggio + "/vehicle_reports";
				break;
			case BOOKING_CAR:
				path = "users/self/bookings/" + idBooking + "/rentals/" + idNoleggio + "/vehicle_reports";
				break;
		}
		return path;
	}
}
