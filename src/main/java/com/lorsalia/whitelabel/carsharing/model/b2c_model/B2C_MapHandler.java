/*
 * Keeps one shared store of B2C map data: free-floating parking lots, a vehicle list and the
 * polygons drawn for the lots. updateParkingLotsPolygons passes each stored lot to
 * addParkingLotsPolygons. That method parses the lot's GeoJSON-style shape string, adds polygons
 * to the caller's map in one colour, and records them in parkingLotsPolygons.
 * removeParkingLotsPolygons later takes the recorded polygons off the map. Colours come from the
 * context given to the first getInstance call.
 */
package com.lorsalia.whitelabel.carsharing.model.b2c_model;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class B2C_MapHandler {

    private static B2C_MapHandler instance;
    private Context context;

    private ArrayList<ParkingLot> freeFloatingParkingLots = new ArrayList<>();
    /**
     * Starts null and stays so until setVehiclesList or resetVehiclesList runs.
     */
    private ArrayList<Veicolo> vehiclesList;
    private ArrayList<Polygon> parkingLotsPolygons = new ArrayList<>();

    private B2C_MapHandler(Context context) {
        this.context = context;
    }

    public static B2C_MapHandler getInstance(Context context) {

        if (instance == null) {

            instance = new B2C_MapHandler(context);
        }

        return instance;
    }

    /**
     * Reads the lot's shape as JSON with a "coordinates" array and adds one polygon to the map
     * for each area of the shape.
     */
    public void addParkingLotsPolygons(ParkingLot singleParkingLot, GoogleMap mGoogleMap) {

        String shapeString = singleParkingLot.getShape();

        try {
            JSONObject jsonObj = new JSONObject(shapeString);
            // Re-serialises the array so the two substring calls can drop its outermost brackets.
            // For example, a Polygon "[[[9.1,45.4],[9.2,45.4]]]" becomes
            // "[[9.1,45.4],[9.2,45.4]]", its first ring.
            String coordinates = jsonObj.getJSONArray("coordinates").toString();
            // Strip the outer brackets of the coordinates array
            coordinates = coordinates.substring(1);
            coordinates = coordinates.substring(0, coordinates.length() - 1);

            PolygonOptions mPolygonOptions;
            mPolygonOptions = new PolygonOptions();

            // For a Polygon each parsed element is one [longitude, latitude] point; for a
            // MultiPolygon each element is a ring of its first polygon.
            JSONArray polygonsCoordinateList = new JSONArray(coordinates);

            for (int i = 0; i < polygonsCoordinateList.length(); i++) {

                if (shapeString.toLowerCase().contains("multipolygon")) {

                    // Every ring of the first MultiPolygon area is appended to the same options,
                    // so its rings form one outline.
                    JSONArray poligonsCoordinates = (JSONArray) polygonsCoordinateList.get(i);

                    for (int k = 0; k < poligonsCoordinates.length(); k++) {
                        JSONArray polygonCoordinates = (JSONArray) poligonsCoordinates.get(k);
                        // GeoJSON points are [longitude, latitude], so index 1 is the latitude:
                        // [9.1, 45.4] becomes LatLng(45.4, 9.1).
                        double polylatitude = polygonCoordinates.getDouble(1);
                        double polylongitude = polygonCoordinates.getDouble(0);
                        mPolygonOptions.add(new LatLng(polylatitude, polylongitude));
                    }

                } else {

                    JSONArray polygonCoordinates = (JSONArray) polygonsCoordinateList.get(i);
                    double polylatitude = polygonCoordinates.getDouble(1);
                    double polylongitude = polygonCoordinates.getDouble(0);

                    mPolygonOptions.add(new LatLng(polylatitude, polylongitude));
                }
            }

            // Fill and stroke share one colour resource with a 1-pixel outline; the extra
            // MultiPolygon areas below copy all three values.
            mPolygonOptions.fillColor(context.getResources().getColor(R.color.parking_lot_fill_alpha_new));
            mPolygonOptions.strokeWidth(1.0F);
            mPolygonOptions.strokeColor(context.getResources().getColor(R.color.parking_lot_fill_alpha_new));

            Polygon polygon = mGoogleMap.addPolygon(mPolygonOptions);

            // Recorded so that removeParkingLotsPolygons can take it off the map later.
            parkingLotsPolygons.add(polygon);

            // The code above draws the first area of a multipolygon; the other areas are drawn here.
            if (shapeString.toLowerCase().contains("multipolygon")) {
                JSONArray allPolygons = jsonObj.getJSONArray("coordinates");
                // Starts at 1 because index 0 is the area drawn above. For example, three areas
                // give two more passes, p = 1 and p = 2, each with its own PolygonOptions.
                for (int p = 1; p < allPolygons.length(); p++) {
                    PolygonOptions extraOptions = new PolygonOptions();
                    JSONArray rings = allPolygons.getJSONArray(p);
                    // As for the first area, all rings of one polygon go into a single outline.
                    for (int r = 0; r < rings.length(); r++) {
                        JSONArray ring = rings.getJSONArray(r);
                        for (int k = 0; k < ring.length(); k++) {
                            JSONArray point = ring.getJSONArray(k);
                            extraOptions.add(new LatLng(point.getDouble(1), point.getDouble(0)));
                        }
                    }
                    extraOptions.fillColor(mPolygonOptions.getFillColor());
                    extraOptions.strokeWidth(mPolygonOptions.getStrokeWidth());
                    extraOptions.strokeColor(mPolygonOptions.getStrokeColor());
                    parkingLotsPolygons.add(mGoogleMap.addPolygon(extraOptions));
                }
            }

        } catch (Exception e ) {
            // Any parse or map error ends this lot's drawing and is only logged. Polygons already
            // added stay on the map and in the list: a failure at p = 2 leaves the first two areas
            // drawn.
            DebugLog.error("B2C_MAPHANDLER_addParkingLotsPolygons", e.getMessage());
        }

    }

    public ArrayList<ParkingLot> getFreeFloatingParkingLots() {
        return freeFloatingParkingLots;
    }

    /**
     * Returns the live list; a later removeParkingLotsPolygons swaps in a new one and does not
     * empty the list a caller already holds.
     */
    public ArrayList<Polygon> getParkingLotsPolygons() {
        return parkingLotsPolygons;
    }

    public int getParkingLotsSize() {
        // A null list passed to setFreeFloatingParkingLots counts as zero lots.
        if (freeFloatingParkingLots != null) {
            return freeFloatingParkingLots.size();
        }else {
            return 0;
        }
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
        freeFloatingParkingLots = new ArrayList<>();
    }

    public void resetPolygons(){
        parkingLotsPolygons = new ArrayList<>();
    }

    public void resetVehiclesList() {
        vehiclesList = new ArrayList<>();
    }

    public void setFreeFloatingParkingLots(ArrayList<ParkingLot> freeFloatingParkingLots) {
        this.freeFloatingParkingLots = freeFloatingParkingLots;
    }

    public void setParkingLotsPolygons(ArrayList<Polygon> parkingLotsPolygons) {
        this.parkingLotsPolygons = parkingLotsPolygons;
    }

    public void setVehiclesList(ArrayList<Veicolo> vehiclesList) {
        this.vehiclesList = vehiclesList;
    }


    /**
     * Starts a new list without calling remove() on the previous polygons; removeParkingLotsPolygons is
     * the method that does.
     */
    public void updateParkingLotsPolygons(GoogleMap mGoogleMap) {

        parkingLotsPolygons = new ArrayList<>();

        // Lots are drawn in list order. A bad shape is caught inside addParkingLotsPolygons, so
        // later lots are still drawn.
        for (ParkingLot singlePark : freeFloatingParkingLots) {

            addParkingLotsPolygons(singlePark, mGoogleMap);
        }

    }
}
