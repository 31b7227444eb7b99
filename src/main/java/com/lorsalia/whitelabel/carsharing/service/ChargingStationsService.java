/*
 * Fetches charging stations near a coordinate. fetchStations builds a ChargingStationsRequestTask
 * and hands it to a LoginInterceptor through executeWithoutCheck, whereas FeedbackService uses
 * execute. The task builds its URL from string resources and the client's charging-station domain,
 * and makeRequest sends a GET to that URL through the AuthManager inherited from BaseService. The
 * "results" array of the reply is decoded into Colonnina objects. The service is a lazily created
 * singleton that keeps the first context it receives.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.Colonnina;
import com.lorsalia.whitelabel.carsharing.task.GetRequestTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargingStationsService extends BaseService {

	/**
	 * Not used by the tasks; each task builds and keeps its own URL.
	 */
	private String url;
	protected static ChargingStationsService instance;
	

	public ChargingStationsService(Context context) {
		super(context);
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static ChargingStationsService getInstance(Context context) {
		if(instance==null){
			instance = new ChargingStationsService(context);
		}
		return instance;
	}

	public void fetchStations(double latitude, double longitude,
			PendingIntent pi) {

	    ChargingStationsRequestTask carsRequest = new ChargingStationsRequestTask(latitude, longitude, pi, context);
        new LoginInterceptor(context).executeWithoutCheck(carsRequest);
	}

	/**
	 * Richiesta al server delle colonnine di ricarica vicine alla posizione indicata
	 */
	public class ChargingStationsRequestTask extends GetRequestTask {

	    private final double latitude;
	    private final double longitude;
	    /**
	     * Shadows the outer url field; makeRequest reads this one.
	     */
	    private String url;

		public ChargingStationsRequestTask(double latitude, double longitude,
				PendingIntent pi, Context context) {
			super(pi, context);
		
			this.latitude = latitude;
			this.longitude = longitude;
			
			// If ClientInformation is null the URL stays null; any exception while reading it is
			// logged and swallowed.
			try{
				ClientInformation clientInformation = RentalAppState.getInstance(context).getContextApp().getClientInformation();
				if(clientInformation != null){
					String domain = clientInformation.getChargingStationsDomain();
					// With latitude 45.1 and longitude 9.2 the query ends in "&location=45.1,9.2";
					// a null domain would be appended as the text "null".
					url = context.getString(R.string.url_colonnine_base)+"?idcust="+context.getString(R.string.colonnine_idcust)+"&domain="+domain+"&radius="+context.getString(R.string.colonnine_radius)+"&max="+context.getString(R.string.colonnine_max)+"&location="+latitude+","+longitude;
				}
				
			  }catch(Exception e){
				  DebugLog.error("***", e.getMessage());
			  }
		}

		@Override
		public Serializable decodeResponse(JSONObject response) {
			ArrayList<Colonnina> cars = new ArrayList<Colonnina>();

			JSONArray carsList;
			try {
				// A missing "results" key or a bad element throws JSONException, which is logged,
				// and the stations decoded before it are still returned.
				carsList = (JSONArray) response.get("results");

				for (int i = 0; i < carsList.length(); i++) {
					Colonnina car = new Colonnina((JSONObject) carsList.get(i));
					cars.add(car);
				}

			} catch (JSONException e) {
				DebugLog.error("***", e.getMessage());
			}

			return cars;
		}

		@Override
		public String getRequestPath() {
			  // Rebuilds the URL on each call so it follows the current client information; when
			  // that is null, the value built earlier is returned.
			  try{
				  ClientInformation clientInformation = RentalAppState.getInstance(context).getContextApp().getClientInformation();
				  if(clientInformation != null){
					  String domain = clientInformation.getChargingStationsDomain();
					  url = context.getString(R.string.url_colonnine_base)+"?idcust="+context.getString(R.string.colonnine_idcust)+"&domain="+domain+"&radius="+context.getString(R.string.colonnine_radius)+"&max="+context.getString(R.string.colonnine_max)+"&location="+latitude+","+longitude;
				  }
				}catch(Exception e){
					DebugLog.error("***", e.getMessage());
				}
				  
			return url;
		}

		@Override
		public Map<String, String> getRequestParameters() {
			return null;
		}

		@Override
		protected JSONObject makeRequest() throws Exception {
			return authManager.get(url);
		}
        
        @Override
        protected void onCancelled() {
            if (taskAgent != null) {
                taskAgent.unregisterReceiver();
            }
        }
	}

}
