/*
 * Keeps one shared store of bike-sharing map data: bike parking lots, their markers and their
 * polygons. Callers get the single instance through getInstance and swap whole lists through the
 * setters. The getters return those same list objects, so every caller shares them.
 * removeParkingLotsPolygons takes whatever polygons are recorded off the map and replaces the list
 * with an empty one.
 */
package com.lorsalia.whitelabel.carsharing.model.bikeSharing_model;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;

import java.util.ArrayList;

public class BikeSharingMapHandler {

    private static BikeSharingMapHandler instance;
    private Context context;

    /**
     * May be set to null through setBasedParkingLots; getBikeParkingLotsSize then reports zero.
     */
    private ArrayList<BikeParkingLot> basedParkingLots = new ArrayList<>();
    private ArrayList<Marker> parkingLotsMarkers = new ArrayList<>();
    private ArrayList<Polygon> parkingLotsPolygons = new ArrayList<>();

    private BikeSharingMapHandler(Context context) {
        this.context = context;
    }

    /**
     * Created on the first call; later calls return the same object and ignore their context.
     */
    public static BikeSharingMapHandler getInstance(Context context) {

        if (instance == null) {

            instance = new BikeSharingMapHandler(context);
        }

        return instance;
    }

    public ArrayList<BikeParkingLot> getBasedParkingLots() {
        return basedParkingLots;
    }

    public int getBikeParkingLotsSize() {
        if (basedParkingLots != null) {
            return basedParkingLots.size();
        }else {
            return 0;
        }
    }

    public ArrayList<Marker> getParkingLotsMarkers() {
        return parkingLotsMarkers;
    }

    /**
     * Calls remove() on every stored polygon, then starts a new empty list. A list handed out earlier
     * is not emptied.
     */
    public void removeParkingLotsPolygons() {

        for (Polygon polygon : parkingLotsPolygons) {
            polygon.remove();
        }

        resetPolygons();
    }

    public void resetParkingLots() {
        basedParkingLots = new ArrayList<>();
    }

    public void resetPolygons(){
        parkingLotsPolygons = new ArrayList<>();
    }

    public void setBasedParkingLots(ArrayList<BikeParkingLot> basedParkingLots) {
        this.basedParkingLots = basedParkingLots;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setParkingLotsMarkers(ArrayList<Marker> parkingLotsMarkers) {
        this.parkingLotsMarkers = parkingLotsMarkers;
    }

}
