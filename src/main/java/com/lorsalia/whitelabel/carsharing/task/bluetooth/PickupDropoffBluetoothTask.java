/*
 * Reports a Bluetooth pickup (action "open") or dropoff (action "close") for a booking or a
 * rental, then records the reply in the shared RentalAppState singleton. One constructor takes a
 * Veicolo, whose last known status supplies position and accuracy and whose plate is sent. The
 * other takes these values directly. getBodyParameters builds the JSON event with a UTC timestamp.
 * getHttpMethod and getRequestPath together decide whether a new rental is created under a booking
 * or an existing one is updated. decodeResponse returns null on every path, so results reach
 * callers only through RentalAppState.
 */
package com.lorsalia.whitelabel.carsharing.task.bluetooth;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PickupDropoffBluetoothTask extends AuthenticatedRequestTask {

    private String tipo;
    private Long idBooking;
    private Long idRental;
    private Veicolo veicolo;
    private String action;
    /**
     * A zero for these three fields, and a null plate, mean "not supplied", and getBodyParameters
     * then reads the value from veicolo.
     */
    private double accuracy = 0;
    private double latitude = 0;
    private double longitude = 0;
    private String plate = null;


    public PickupDropoffBluetoothTask(Long idBooking, Long idRental, String tipo, PendingIntent pendingIntent, Context context, String action, Veicolo veicolo) {
        super(pendingIntent, context);

        this.idBooking = idBooking;
        this.idRental = idRental;
        this.tipo = tipo;
        this.action = action;
        this.veicolo = veicolo;
    }

    /**
     * Leaves veicolo unset, so the explicit accuracy, coordinates and plate given here are the
     * values sent.
     */
    public PickupDropoffBluetoothTask(Long idBooking, Long idRental, String tipo, PendingIntent pendingIntent, Context context, String action, double accuracy, double latitude, double longitude, String plate) {
        super(pendingIntent, context);

        this.idBooking = idBooking;
        this.idRental = idRental;
        this.tipo = tipo;
        this.action = action;
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
        this.plate = plate;
    }

    @Override
    public String getBodyParameters() {


        // The literal 'Z' is only correct because the next line sets the formatter to UTC. A fresh
        // formatter is made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(new Date(System.currentTimeMillis()));

        Map m = new HashMap();

        // Zero / null values fall back to the vehicle's last known status
        m.put("accuracy", accuracy == 0 ? veicolo.getCurrentVehicleStatus().getAccuracy() : accuracy);
        m.put("actionMode", "BLUETOOTH_MOBILE_APP");

        // Only closing a booking sends the time as eventTimestamp. Opening a booking and any
        // rental action send actionTimestamp.
        if("BOOKING".equals(tipo) && "close".equals(action)){
            m.put("eventTimestamp", formattedDate);
        }else{
            m.put("actionTimestamp", formattedDate);
        }

        m.put("latitude", latitude == 0 ? veicolo.getCurrentVehicleStatus().getLatitude() : latitude);
        m.put("longitude", longitude == 0 ? veicolo.getCurrentVehicleStatus().getLongitude() : longitude);
        m.put("plate", plate == null ? veicolo.getPlate() : plate);
        // Any action other than "open" is reported as DROPOFF.
        m.put("state", action.equals("open") ? RentalAppState.RentalState.PICKUP.toString() : RentalAppState.RentalState.DROPOFF.toString() );

        JSONObject json = new JSONObject(m);
        return json.toString();
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {

        // Opening a booking creates its rental with POST. Closing a booking and every rental
        // action update an existing resource with PUT.
        if ("open".equals(action) && "BOOKING".equals(tipo) )
            return HttpMethod.POST;
        else
            return HttpMethod.PUT;
    }

    @Override
    public String getRequestPath() {
        // For example, booking 7 with rental 9 and action "close" gives
        // users/self/bookings/7/rentals/9. With "open" it gives users/self/bookings/7/rentals, the
        // collection that the POST creates into.
        if("BOOKING".equals(tipo)){
            if("close".equals(action)){
                return "users/self/bookings/" + idBooking + "/rentals/" + idRental;
            }else{
                return "users/self/bookings/" + idBooking + "/rentals";
            }
        }else if("RENTAL".equals(tipo)) {
            return "users/self/rentals/" + idRental;
        }
        // A tipo other than "BOOKING" or "RENTAL" yields no path.
        return null;
    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {


        if(jsonObject != null){
            try{
                // The reply is parsed into a RentalDetail only in the ONDEMAND_CAR app view and
                // only on "open". Its plate then becomes the rental reference and the state is set
                // to PICKUP.
                if("ONDEMAND_CAR".equals(RentalAppState.getInstance(context).getActiveAppView())){
                    if("open".equals(action)){
                        RentalDetail pickupDetail = new Gson().fromJson(jsonObject.toString(),RentalDetail.class);
                        RentalAppState.getInstance(context).setRentalDetail(pickupDetail);
                        RentalAppState.getInstance(context).setRentalReference(pickupDetail.getPlate());
                        RentalAppState.getInstance(context).setRentalState(RentalAppState.RentalState.PICKUP);

                    }
                }

                // rentalId wins over bookingId when both are present. The value is read as a
                // string and parsed with Long.valueOf, so a non-numeric id throws and is caught
                // below.
                if (jsonObject.has("rentalId")) {
                    RentalAppState.getInstance(context).setRecoveryRentalId( Long.valueOf(jsonObject.getString("rentalId")));
                } else if (jsonObject.has("bookingId")) {
                    RentalAppState.getInstance(context).setRecoveryRentalId(Long.valueOf(jsonObject.getString("bookingId")));
                }


            }catch (Exception e) {
                // Any failure, whether Gson, JSON or number parsing, is printed and swallowed, and
                // the remaining steps in the try block are skipped.
                e.printStackTrace();
            }
        }


        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
}
