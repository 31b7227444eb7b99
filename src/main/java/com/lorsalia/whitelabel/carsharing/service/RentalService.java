/*
 * Loads the user's reference data and current state from the server and registers the device's
 * push token. Each fetch method builds a task, stores a new LoginInterceptor in the inherited
 * loginInterceptor field and runs the task through it. The task's getRequestPath selects the
 * endpoint, and decodeResponse turns the JSON reply into a Serializable list or map. While
 * decoding, destinations, available parking lots, vehicle types and booking plates are pushed into
 * RentalAppState, and the raw booking reply is saved through ProxyRestDatabase. registerPushToken
 * instead calls doExecute on a PushRegistrationTask that PUTs to the platform settings path, which
 * SettingsTask reads with a GET.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.GetRequestTask;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalService extends BaseService {

    protected static RentalService instance = null;

    public RentalService(Context context) {
        super(context);
    }

    /**
     * Lazily created on the first call; later calls reuse it and ignore their Context.
     */
    public static RentalService getInstance(Context context) {
        if (instance == null)
            instance = new RentalService(context);
        return instance;
    }

    public void fetchDestinations(PendingIntent feedback) {
        DestinationsTask task = new DestinationsTask( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        // Every fetch method overwrites this field, so it refers only to the interceptor of the
        // most recent fetch.
        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public void fetchParkingLots(PendingIntent feedback) {
        ParkingLotsTask2 task = new ParkingLotsTask2( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public void fetchRentalState(PendingIntent feedback) {
        RentalStateTask task = new RentalStateTask( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public void fetchSettings(PendingIntent feedback) {
        SettingsTask task = new SettingsTask( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public void fetchVehicleTypes(PendingIntent feedback) {
        VehicleTypesTask task = new VehicleTypesTask( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    /**
     * Runs directly via doExecute, bypassing LoginInterceptor. Its cancellation leaves the
     * interceptor the last fetch left in the field untouched.
     */
    public void registerPushToken(String token, PendingIntent feedback) {
        AuthenticatedRequestTask task = new PushRegistrationTask(token, feedback, context);
        DebugLog.debug("CarSharing", task.toString());
        task.doExecute();
    }

    public void fetchBookings(PendingIntent feedback) {
        BookingListTask2 task = new BookingListTask2( feedback, context);
        DebugLog.debug("CarSharing", task.toString());

        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public class DestinationsTask extends GetRequestTask {

        public DestinationsTask(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/destinations";
        }

        /**
         * Parses each element of data with Gson. A missing data key or a failing element stops the
         * loop and keeps what was parsed so far.
         */
        @Override
        public Serializable decodeResponse(JSONObject holder) {
            List<Destinazioni> retVal = new ArrayList<>();
            try {
                JSONArray array = (JSONArray) holder.get("data");
                for (int i = 0; i < array.length(); i++) {
                    retVal.add(
                            new Gson()
                                    .fromJson(array.get(i).toString(), Destinazioni.class));
                }
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            }
            // Called even after a parse error, so RentalAppState's destinations are replaced by
            // the partial or empty list.
            RentalAppState.getInstance(context).setDestinations(retVal);
            return (Serializable) retVal;
        }
    }

    public class ParkingLotsTask2 extends GetRequestTask {

        public ParkingLotsTask2(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/parking_lots";
        }

        /**
         * Keeps only lots whose getAvailable is true; for example, three lots with one unavailable
         * return and store two.
         */
        @Override
        public Serializable decodeResponse(JSONObject holder) {
            List<ParkingLot> retVal = new ArrayList<>();
            try {
                JSONArray array = (JSONArray) holder.get("data");
                for (int i = 0; i < array.length(); i++) {
                    ParkingLot l = new Gson()
                                    .fromJson(array.get(i).toString(), ParkingLot.class);
                    if(l.getAvailable())
                        retVal.add(l);
                }
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            }
            // The filtered list is what RentalAppState receives.
            RentalAppState.getInstance(context).setParkingLots(retVal);
            return (Serializable) retVal;
        }
    }

    public class VehicleTypesTask extends GetRequestTask {

        public VehicleTypesTask(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/vehicle_types";
        }

        @Override
        public Serializable decodeResponse(JSONObject holder) {
            ArrayList<VehicleType> retVal = new ArrayList<>();
            try {
                JSONArray array = (JSONArray) holder.get("data");
                for (int i = 0; i < array.length(); i++) {
                    retVal.add(
                            new Gson()
                                    .fromJson(array.get(i).toString(), VehicleType.class));
                }
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            }
            // Stored before returning, including after a parse error, as with destinations.
            RentalAppState.getInstance(context).setVehicleTypes(retVal);

            return (Serializable) retVal;
        }
    }

    public class RentalStateTask extends  GetRequestTask {

        public RentalStateTask(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/state";
        }

        /**
         * Builds a map that gets a key only when the field exists and is not JSON null. idRental
         * and idPersonalChargeSession are first checked with opt, which returns null for a missing
         * key, so they are skipped. rentals, idBooking and serverTime use get, which throws
         * JSONException for a missing key; that exception is caught and ends decoding. For
         * example, a reply without rentals yields at most idRental.
         */
        @Override
        public Serializable decodeResponse(JSONObject holder) {
            Map<String, Object> state = new HashMap<String, Object>();
            try{
                if(holder.opt("idRental") != null)
                    if(holder.get("idRental")!= null)
                        if(holder.get("idRental")!= JSONObject.NULL)
                            state.put("idRental", holder.getLong("idRental"));
                if(holder.get("rentals")!= null)
                    if(holder.get("rentals")!= JSONObject.NULL)
                    {
                        List<String> rentals = new ArrayList<String>();
                        JSONArray array = (JSONArray) holder.get("rentals");
                        if (array != null) {
                            int len = array.length();
                            for (int i=0;i<len; i++){
                                // Each rental is stored as its JSON text; a non-object element
                                // raises ClassCastException, which is caught and ends decoding.
                                rentals.add(((JSONObject)array.get(i)).toString());
                            }
                        }
                        state.put("rentals", rentals);
                    }
                if(holder.get("idBooking")!= null)
                    if(holder.get("idBooking")!= JSONObject.NULL)
                        state.put("idBooking", holder.getLong("idBooking"));
                if(holder.get("serverTime")!= null)
                    if(holder.get("serverTime")!= JSONObject.NULL)
                        state.put("serverTime", holder.getString("serverTime"));
                // Stored as an int, while idRental and idBooking are stored as longs.
                if(holder.opt("idPersonalChargeSession") != null)
                if(holder.get("idPersonalChargeSession")!= null)
                    if(holder.get("idPersonalChargeSession")!= JSONObject.NULL)
                        state.put("idPersonalChargeSession", holder.getInt("idPersonalChargeSession"));
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            } catch (ClassCastException e) {
                DebugLog.error("***", e.getMessage());
            }
            // Returns whatever keys were added before any exception.
            return (Serializable) state;
        }
    }

    /**
     * Has no onCancelled override, so cancellation uses the GetRequestTask behaviour.
     */
    public class BookingListTask2 extends GetRequestTask {

        public BookingListTask2(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return new HashMap<>();
        }

        @Override
        public String getRequestPath() {
            // Requests only bookings in the OPEN state.
            return "users/self/bookings?query=state==OPEN";
        }

        @Override
        public Serializable decodeResponse(JSONObject holder) {
            // The raw reply is saved under BOOKING_LIST before parsing, so it is stored even if
            // parsing fails.
            ProxyRestDatabase.saveResponse(context, holder, "BOOKING_LIST");
            List<BookingDetails> retVal = null;
            try {
                Type type = new BookingListTypeToken(this).getType();
                // Gson reads the data array as a list; if the key is missing or the syntax is bad,
                // retVal stays null, and that null is both passed on and returned.
                retVal = new Gson().fromJson(holder.get("data").toString(), type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RentalAppState.getInstance(context).updatePlateFromBookings((ArrayList<BookingDetails>)retVal);
            return (Serializable) retVal;
        }
    }

    /**
     * Keeps its own Context so that getBodyParameters can read the app's package info.
     */
    public class PushRegistrationTask extends AuthenticatedRequestTask {
        private String pushToken;
        private Context context;

        public PushRegistrationTask(String token, PendingIntent feedback, Context context) {
            super(feedback,context);
            this.pushToken = token;
            this.context = context;
        }

        @Override
        public Serializable decodeResponse(JSONObject holder) {
            Map<String, Object> parameters = new HashMap<String, Object>();
            try {
                // Returns the token the server echoes; if the reply lacks it, the map is returned
                // empty.
                parameters.put("mobilePushNotificationId", holder.getString("mobilePushNotificationId"));
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            } catch (ClassCastException e) {
                DebugLog.error("***", e.getMessage());
            }
            return (Serializable) parameters;
        }

        @Override
        public String getBodyParameters() {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("mobilePushNotificationId", pushToken);
                parameters.put("platform", "ANDROID");
                // The installed versionName is sent as appVersion. If the package lookup fails,
                // the body still carries the token and platform, which were added first.
                parameters.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.error("***", e.getMessage());
            }
            Log.d("NOTIFICATION_SERVICE", "users/self/platforms/ANDROID/settings : " + parameters.toString());
            return parameters.toString();
        }

        @Override
        protected HttpMethod getHttpMethod() {
            // Registration is a PUT to the same path that SettingsTask reads with a GET.
            return HttpMethod.PUT;
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return new HashMap<String, String>();
        }

        /**
         * This task is not run through an interceptor, so it leaves the one the last fetch
         * stored in RentalService.loginInterceptor alone and uses the base cancellation.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public String getRequestPath() {
            return "users/self/platforms/ANDROID/settings";
        }

        @Override
        protected boolean hasToManageStato() {
            return false;
        }
    }


    public class SettingsTask extends GetRequestTask {

        public SettingsTask(PendingIntent feedback, Context context) {
            super(feedback,context);
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/platforms/ANDROID/settings";
        }

        /**
         * Reads four fields in a fixed order. If one is missing or has the wrong type, the
         * exception is caught, later fields are skipped and the fields read so far are returned.
         */
        @Override
        public Serializable decodeResponse(JSONObject holder) {
            Map<String, Object> state = new HashMap<String, Object>();
            try{
                state.put("passwordModified", holder.getBoolean("passwordModified"));
                state.put("mobilePushNotificationId", holder.getString("mobilePushNotificationId"));
                state.put("privacyAccepted", holder.getBoolean("privacyAccepted"));
                state.put("repeatTour", holder.getBoolean("repeatTour"));
                Log.d("NOTIFICATION_SERVICE", "users/self/platforms/ANDROID/settings RESPONSE: "  + holder.toString());
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            } catch (ClassCastException e) {
                DebugLog.error("***", e.getMessage());
            }
            return (Serializable) state;
        }

    }
}
