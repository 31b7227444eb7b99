package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

/**
 * Privacy data
 */
public class Privacy implements Serializable {
	/**
	 * Boxed, so null means the choice was never given, distinct from false. Unboxing a null value
	 * throws.
	 */
	private Boolean profilazione;

    /**
     *
     * @return true if promo / offers can be sent
     */
	public Boolean getProfilazione() {
		return profilazione;
	}

    /**
     * Set Boolean value if promo / offers can be sent
     *
     * @param profilazione
     */
	public void setProfilazione(Boolean profilazione) {
		this.profilazione = profilazione;
	}

	@Override
	public String toString() {
		return "Privacy [profilazione=" + profilazione + "]";
	}
}
