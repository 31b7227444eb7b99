/*
 * Gson-mapped authorization record with a Boolean from "authorized", a string from "authorizedBy"
 * and a date string from "date".
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Autorizzazione implements Serializable {

	@SerializedName("authorized")
	private Boolean autorizzato;

	@SerializedName("authorizedBy")
	private String nomeOperatore;

	@SerializedName("date")
	private String dataAutorizzazione;

	public Boolean getAutorizzato() {
		return autorizzato;
	}

	public String getDataAutorizzazione() {
		return dataAutorizzazione;
	}

	public String getNomeOperatore() {
		return nomeOperatore;
	}

	public boolean isAutorizzata() {
		// Unboxes autorizzato first, so a null flag throws NullPointerException; true only when
		// the flag is true and a date exists.
		return autorizzato && dataAutorizzazione != null;
	}

	public boolean isDaAutorizzare() {
		// Depends only on the date: a record with a date but a false flag is neither pending nor
		// authorized.
		return dataAutorizzazione == null;
	}

	public void setAutorizzato(Boolean autorizzato) {
		this.autorizzato = autorizzato;
	}

	public void setDataAutorizzazione(String dataAutorizzazione) {
		this.dataAutorizzazione = dataAutorizzazione;
	}

	public void setNomeOperatore(String nomeOperatore) {
		this.nomeOperatore = nomeOperatore;
	}

}
