/*
 * Pairs a Stato with its BookingDetails data; both stay null until their setters are called.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

public class PollerBooking implements Serializable {
	
	private Stato stato;
	private BookingDetails data;
	
	public Stato getStato() {
		return stato;
	}

	public BookingDetails getData() {
		return data;
	}

	public void setStato(final Stato stato) {
		this.stato = stato;
	}
	
	public void setData(final BookingDetails data) {
		this.data = data;
	}


}
