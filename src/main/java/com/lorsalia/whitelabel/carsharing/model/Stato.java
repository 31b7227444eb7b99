/*
 * Groups a booking id, a list of Rental objects and the server time as an unparsed string. All
 * three are plain references that start null and are stored and returned as given.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;
import java.util.List;

public class Stato implements Serializable {

    private Long idBooking;
    private List<Rental> rentals;
    private String serverTime;

    public Long getIdBooking() {
        return idBooking;
    }

    public List<Rental> getRentals() {
        return rentals;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setIdBooking(Long idBooking) {
        this.idBooking = idBooking;
    }

    public void setRentals(List<Rental> rentals) {
        this.rentals = rentals;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
