/*
 * Represents one fleet vehicle as a ClusterItem, so the Maps clustering utility places it through
 * getPosition. It can be built two ways: the no-argument constructor, for setters or Gson to fill,
 * or a constructor that reads an org.json JSONObject key by key. That second constructor builds
 * the VehicleModel, the CurrentVehiclesStatus and an optional ParkingLot from nested objects.
 * Position, fuel level and range are not stored on this object: their getters and setters all go
 * through currentVehicleStatus, which must be set before any of them is called.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Veicolo implements Serializable, ClusterItem {

    private String currentStatus;
    /**
     * Must be non-null before any coordinate, fuel or range accessor runs, because they
     * dereference it directly.
     */
    @SerializedName("currentVehicleStatus")
    private CurrentVehiclesStatus currentVehicleStatus;
    private boolean outOfFleet;
    @SerializedName("currentParkingLot")
    private ParkingLot parkingLot;

    @SerializedName("vehicleModel")
    private VehicleModel vehicleModel;
    private String vehicleState;
    private String vehicleTypeSegment;
    private long vehicleId;
    private String plate;
    private String qrCode;

    /**
     * Neither constructor reads these two flags from JSON, so they stay false until their setters
     * are called.
     */
    private boolean isPrenotata = false;
    private boolean isNoleggiata = false;

    private String serviceType;
    private Boolean bluetoothEnabled;

    /**
     * Only setNumeroPosti writes this field, and the JSON constructor leaves it at 0.
     */
    private int numeroPosti;

    private long parkingLotId;

    public Veicolo() {
    }

    /**
     * These private setters are called from the JSON constructor, and nothing outside the class
     * can change these four fields.
     */
    private void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    private void setVehicleModel(VehicleModel vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    private void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    private void setVehicleTypeSegment(String vehicleTypeSegment) {
        this.vehicleTypeSegment = vehicleTypeSegment;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public CurrentVehiclesStatus getCurrentVehicleStatus() {
        return currentVehicleStatus;
    }

    public String getFormattedTarga() {
        // Splits the plate into groups of 2, 3 and the rest, so AB123CD becomes AB 123 CD. The
        // plate must be non-null and at least 5 characters long, or substring throws.
        return (plate.substring(0, 2) + " " + plate.substring(2, 5) + " " + plate.substring(5));
    }

    public Long getKmAutonomia() {
        return currentVehicleStatus.getRangeKm();
    }

    public double getLat() {
        return currentVehicleStatus.getLatitude();
    }

    public LatLng getLatLng() {
        LatLng l = null;
        // Returns null when either coordinate is NaN, and otherwise wraps both values in a new
        // LatLng.
        if (!(Double.isNaN(currentVehicleStatus.getLatitude()) || Double.isNaN(currentVehicleStatus.getLongitude()))) {
            l = new LatLng(currentVehicleStatus.getLatitude(), currentVehicleStatus.getLongitude());
        }
        return l;
    }

    public String getLivelliAsFormattedString() {
        // A fuel level of 0 shows as "-", and any other level shows as a percentage, so 45 gives
        // "45%".
        return (currentVehicleStatus.getFuelLevel() == 0 ? "-" : String.format("%s%%", currentVehicleStatus.getFuelLevel()));
    }

    public Long getLivelloCarburante() {
        return currentVehicleStatus.getFuelLevel();
    }

    public double getLng() {
        return currentVehicleStatus.getLongitude();
    }

    public int getNumeroPosti() {
        return numeroPosti;
    }

    public ParkingLot getParkingLot() {
        return parkingLot;
    }

    public long getParkingLotId() {
        return parkingLotId;
    }

    public String getPlate() {
        return plate;
    }

    @Override
    public LatLng getPosition() {
        return getLatLng();
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getServiceType() {
        return serviceType;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public VehicleModel getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleState() {
        return vehicleState;
    }

    public String getVehicleTypeSegment() {
        return vehicleTypeSegment;
    }

    /**
     * This is a boxed Boolean and can be null when set that way. The JSON constructor always sets
     * true or false, because optBoolean defaults to false.
     */
    public Boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public boolean isNoleggiata() {
        return isNoleggiata;
    }

    public boolean isOutOfFleet() {
        return outOfFleet;
    }

    public boolean isPrenotata() {
        return isPrenotata;
    }

    public void setBluetoothEnabled(Boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setCurrentVehicleStatus(CurrentVehiclesStatus currentVehicleStatus) {
        this.currentVehicleStatus = currentVehicleStatus;
    }

    public void setKmAutonomia(Long rangeKm) {
        currentVehicleStatus.setRangeKm(rangeKm);
    }

    public void setLat(double latitude) {
        currentVehicleStatus.setLatitude(latitude);
    }

    public void setLatLng(LatLng latLng) {
        currentVehicleStatus.setLatitude(latLng.latitude);
        currentVehicleStatus.setLongitude(latLng.longitude);
    }

    public void setLivelloCarburante(Long fuelLevel) {
        currentVehicleStatus.setFuelLevel(fuelLevel);
    }

    public void setLng(double longitude) {
        currentVehicleStatus.setLongitude(longitude);
    }

    public void setNoleggiata(boolean noleggiata) {
        isNoleggiata = noleggiata;
    }

    public void setNumeroPosti(int numeroPosti) {
        this.numeroPosti = numeroPosti;
    }

    public void setOutOfFleet(boolean outOfFleet) {
        this.outOfFleet = outOfFleet;
    }

    public void setParkingLot(ParkingLot parkingLot) {
        this.parkingLot = parkingLot;
    }

    public void setParkingLotId(long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPrenotata(boolean prenotata) {
        isPrenotata = prenotata;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Veicolo(JSONObject jsonObject) throws JSONException {
        // The opt reads give 0, an empty string or false for missing keys, so these lines do not
        // throw. The get reads further down throw JSONException when their key is absent.
        this.setVehicleId(jsonObject.optLong("vehicleId"));
        this.setPlate(jsonObject.optString("plate"));
        this.setOutOfFleet(jsonObject.optBoolean("outOfFleet"));
        this.setVehicleTypeSegment(jsonObject.optString("vehicleTypeSegment"));
        this.setVehicleState(jsonObject.optString("vehicleState"));
        this.setCurrentStatus(jsonObject.optString("currentStatus"));
        this.setQrCode(jsonObject.optString("qrCode"));
        this.setServiceType(jsonObject.optString("serviceType"));

        // vehicleModel must be present, because optJSONObject returns null when it is missing and
        // the following calls dereference it.
        JSONObject vehicleModel = jsonObject.optJSONObject("vehicleModel");
        RentalCostParameters pars = null;
        // A missing rentalCostParameters object makes getJSONObject throw a JSONException, which
        // is logged and leaves pars null, so the model is still built.
        try {
            pars = new Gson().fromJson(vehicleModel.getJSONObject("rentalCostParameters").toString(), RentalCostParameters.class);
        } catch (JSONException e) {
            DebugLog.error("VEICOLO CONSTRUCTOR", e.getMessage());
        }
        this.setVehicleModel(new VehicleModel(vehicleModel.getLong("id"), vehicleModel.getString("name"),
                vehicleModel.getLong("numberOfSeats"), vehicleModel.getString("fuelSupply"), pars));

        JSONObject currentVehicleStatus = jsonObject.optJSONObject("currentVehicleStatus");
        // latitude, longitude, accuracy, fuelLevel and odometer are required. alternativeFuelLevel
        // and rangeKm fall back to 0 when missing or JSON null, since isNull is true in both
        // cases.
        this.setCurrentVehicleStatus(new CurrentVehiclesStatus(currentVehicleStatus.getDouble("latitude"),
                currentVehicleStatus.getDouble("longitude"), currentVehicleStatus.getDouble("accuracy"),
                currentVehicleStatus.getLong("fuelLevel"),
                currentVehicleStatus.isNull("alternativeFuelLevel") ? 0 : currentVehicleStatus.getLong("alternativeFuelLevel"),
                currentVehicleStatus.getLong("odometer"),
                currentVehicleStatus.isNull("rangeKm") ? 0 : currentVehicleStatus.getLong("rangeKm")));

        // parkingLotId is required, while currentParkingLot is optional and parsed with Gson only
        // when present, so parkingLot may stay null.
        this.parkingLotId = jsonObject.getLong("parkingLotId");
        if (jsonObject.optJSONObject("currentParkingLot") != null) {
            this.setParkingLot(new Gson().fromJson(jsonObject.getJSONObject("currentParkingLot").toString(), ParkingLot.class));
        }
        this.setBluetoothEnabled(jsonObject.optBoolean("bluetoothEnabled"));
    }

}
