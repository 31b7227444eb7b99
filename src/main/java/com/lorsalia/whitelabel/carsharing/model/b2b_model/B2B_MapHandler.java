/*
 * Keeps one process-wide store of B2B map data: station-based parking lots, a vehicle list, lot
 * markers and lot polygons. Callers get the single instance from getInstance and swap whole lists
 * through the setters. The getters return those same list objects, not copies, so every caller
 * shares them. removeParkingLotsPolygons takes each recorded polygon off the map and then swaps in
 * an empty list.
 */
package com.lorsalia.whitelabel.carsharing.model.b2b_model;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

import java.util.ArrayList;

public class B2B_MapHandler {

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static B2B_MapHandler instance;
    private Context context;

    private ArrayList<ParkingLot> stationBasedParkingLots = new ArrayList<>();
    /**
     * Starts null, unlike the other lists, and stays so until setVehiclesList or resetVehiclesList
     * runs.
     */
    private ArrayList<Veicolo> vehiclesList;
    private ArrayList<Marker> parkingLotsMarkers = new ArrayList<>();
    private ArrayList<Polygon> parkingLotsPolygons = new ArrayList<>();

    private B2B_MapHandler(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; contexts passed later are ignored.
     */
    public static B2B_MapHandler getInstance(Context context) {

        if (instance == null) {

            instance = new B2B_MapHandler(context);
        }

        return instance;
    }

    public ArrayList<Marker> getParkingLotsMarkers() {
        return parkingLotsMarkers;
    }

    public int getParkingLotsSize() {
        // A null list passed to setStationBasedParkingLots counts as zero lots.
        if (stationBasedParkingLots != null) {
            return stationBasedParkingLots.size();
        }else {
            return 0;
        }
    }

    public ArrayList<ParkingLot> getStationBasedParkingLots() {
        return stationBasedParkingLots;
    }

    public ArrayList<Veicolo> getVehiclesList() {
        return vehiclesList;
    }

    /**
     * Calls remove() on every stored polygon, then starts a new empty list.
     */
    public void removeParkingLotsPolygons() {

        for (Polygon polygon : parkingLotsPolygons) {
            polygon.remove();
        }

        resetPolygons();
    }

    public void resetParkingLots() {
        stationBasedParkingLots = new ArrayList<>();
    }

    public void resetPolygons(){
        parkingLotsPolygons = new ArrayList<>();
    }

    public void resetVehiclesList() {
        vehiclesList = new ArrayList<>();
    }

    public void setParkingLotsMarkers(ArrayList<Marker> parkingLotsMarkers) {
        this.parkingLotsMarkers = parkingLotsMarkers;
    }

    public void setStationBasedParkingLots(ArrayList<ParkingLot> stationBasedParkingLots) {
        this.stationBasedParkingLots = stationBasedParkingLots;
    }

    public void setVehiclesList(ArrayList<Veicolo> veicoli) {
        vehiclesList = veicoli;
    }

}
