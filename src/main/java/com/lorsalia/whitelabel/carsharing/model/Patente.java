/*
 * Driving licence data: the issuing country, the number and the expiry date, with a separate
 * validity check for each. equals treats expiry dates on the same calendar day as equal, which is
 * why hashCode leaves the date out.
 */
package com.lorsalia.whitelabel.carsharing.model;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Patente implements Serializable{
	/** The name of the country that issued the license of the customer
	 */
	private String licenseCountry;
	
	/** The number of the license of the customer
	 */
	private String licenseNumber;
	
	/** The expiration date of the license of the customer
	 */
	private Date licenseExpiryDate;
	
	/**
	 * Truncates both dates to midnight in the default time zone with Joda-Time before comparing,
	 * so 08:00 and 23:59 on the same day give 0. A null d2 returns 1, and equals only calls this
	 * with a non-null d1.
	 */
	int compareYearMonthDay(Date d1, Date d2) {
		if (d2 == null) {
			return 1;
		}
		DateTime dt1 = new DateTime(d1).withMillisOfDay(0);
		DateTime dd1 = new DateTime(d2).withMillisOfDay(0);
		return dt1.compareTo(dd1);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
        }
        if (obj == null) {
			return false;
        }
        if (Patente.class != obj.getClass()) {
			return false;
        }
        final Patente other = (Patente) obj;
        if (this.licenseCountry == null) {
			if (other.licenseCountry != null) {
				return false;
            }
		} else if (!this.licenseCountry.equals(other.licenseCountry)) {
			return false;
        }
		if (this.licenseNumber == null) {
			if (other.licenseNumber != null) {
				return false;
            }
		} else if (!this.licenseNumber.equals(other.licenseNumber)) {
			return false;
        }
        if (this.licenseExpiryDate == null) {
			if (other.licenseExpiryDate != null) {
				return false;
            }
        } else if (compareYearMonthDay(this.licenseExpiryDate,
				other.licenseExpiryDate) != 0) {
			return false;
        }
		return true;
	}

	public String getLicenseCountry(){
		return licenseCountry;
	}
	
	public Date getLicenseExpiryDate(){
		return licenseExpiryDate;
	}
	
	public String getLicenseNumber(){
		return licenseNumber;
	}

    /**
     * Get the formatted string for the license validity
     *
     * @return  formatted string of the license validity
     */
	public String getlicenseExpiryDateFormattedString(){
		// Formats as day, three-letter English month and four-digit year whatever the device
		// language; it expects a non-null expiry date.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return sdf.format(this.licenseExpiryDate);
	}

	/**
	 * Leaves the expiry date out because equals treats different times on the same day as equal,
	 * and hashing the raw date would give those equal objects different hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((licenseCountry == null) ? 0 : licenseCountry.hashCode());
		result = prime * result + ((licenseNumber == null) ? 0 : licenseNumber.hashCode());
		return result;
	}
	
	/**
	 * @return true if license country is valid
	 */
	public boolean isLicenceCountryValid(){
		// Whitespace-only text passes, because only null and the empty string are rejected.
		return licenseCountry != null && ! licenseCountry.isEmpty();
	}
	
	/**
	 * @return true if license number is valid
	 */
	public boolean isLicenceNumberValid(){
		return this.licenseNumber != null && ! this.licenseNumber.isEmpty() ;
	}
	
	public boolean islicenseExpiryDateValid(){
		// Compares the full instant against now, not the day as equals does, so an expiry of today
		// at midnight already counts as expired.
		return licenseExpiryDate != null && 
                licenseExpiryDate.after(DateTime.now().toDate());
	}
	
	public void setLicenseCountry(final String licenseCountry) {
		this.licenseCountry = licenseCountry;
	}

	public void setLicenseExpiryDate(final Date licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}

	public void setLicenseNumber(final String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	
	@Override
	public String toString() {
		// Falls back to Object.toString, so it prints the class name and the hex of the hashCode
		// above, not the field values.
		return super.toString();
	}

}
