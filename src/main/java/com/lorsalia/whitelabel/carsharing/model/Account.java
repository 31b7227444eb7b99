/*
 * Holds a user's contact and driving licence data and converts it to and from JSON. The JSONObject
 * constructor fills fields in a fixed order and maps JSON null to an empty string, while
 * toJSONObject writes most fields back but leaves out email. equals and hashCode compare the
 * personal and licence fields and ignore email. Full-name helpers split and join name and surname,
 * and the phone checks apply a non-empty, length-bounded rule.
 */
package com.lorsalia.whitelabel.carsharing.model;

import android.text.TextUtils;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable {

	private String email;
	private String name;
	private String surname;
	private String telephone;

	private String licenseNumber;
	private Date licenseExpiryDate;
	private String licenseCountry;

	public Account() {
	}

	/**
	 * Accepts any non-empty string of at most 14 characters; a 15-character string fails, and no
	 * digit or format check is made.
	 */
	public static boolean isValidPhoneNumber(String mobilePhone) {
		return !TextUtils.isEmpty(mobilePhone) && mobilePhone.length() <= 14;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Exact class match, so an instance of a subclass never equals a plain Account.
		if (Account.class != obj.getClass()) {
			return false;
		}

		Account other = (Account) obj;

		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}

		if (telephone == null) {
			if (other.telephone != null) {
				return false;
			}
		} else if (!telephone.equals(other.telephone)) {
			return false;
		}

		if (surname == null) {
			if (other.surname != null) {
				return false;
			}
		} else if (!surname.equals(other.surname)) {
			return false;
		}

		if (licenseNumber == null) {
			if (other.licenseNumber != null) {
				return false;
			}
		} else if (!licenseNumber.equals(other.licenseNumber)) {
			return false;
		}

		if (licenseExpiryDate == null) {
			if (other.licenseExpiryDate != null) {
				return false;
			}
		} else if (!licenseExpiryDate.equals(other.licenseExpiryDate)) {
			return false;
		}

		if (licenseCountry == null) {
			if (other.licenseCountry != null) {
				return false;
			}
		} else if (!licenseCountry.equals(other.licenseCountry)) {
			return false;
		}

		return true;
	}

	public String getEmail() {
		return email;
	}

	public String getFullName() {

		StringBuffer sb = new StringBuffer();
		if (name != null) {
			sb.append(name);
		}

		if (surname != null) {
			sb.append(' ');
			sb.append(surname);
		}

		// Trimming removes the leading space when only the surname is set: a null name with
		// surname "B" gives "B". Name "A" and surname "B" give "A B". Absent or whitespace-only
		// parts give null, not an empty string.
		String value = sb.toString().trim();
		return value.isEmpty() ? null : value;

	}

	public String getLicenseCountry() {
		return licenseCountry;
	}

	public Date getLicenseExpiryDate() {
		return licenseExpiryDate;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getlicenseExpiryDateFormattedString() {

		// Day, abbreviated English month name and four-digit year; a missing date yields an empty
		// string rather than null.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String dateStr;
		if (licenseExpiryDate != null) {
			dateStr = sdf.format(licenseExpiryDate);
		} else {
			dateStr = "";
		}
		return dateStr;
	}

	@Override
	public int hashCode() {
		// Hashes only name, telephone and surname; equals compares these too, so equal accounts
		// keep equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((telephone == null) ? 0 : telephone.hashCode());
		result = prime * result + ((surname == null) ? 0 : surname.hashCode());
		return result;
	}

	public boolean isFullNameValid() {

		String fullName = getFullName();
		// getFullName returns null rather than an empty string, so the isEmpty test only acts as a
		// guard.
		return fullName != null && !fullName.isEmpty();
	}

	public boolean isPhoneValid() {
		return telephone != null && isValidPhoneNumber(telephone);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Splits the full name at the first space into name and surname.
	 * An empty string clears both; null leaves them unchanged.
	 */
	public void setFullName(String fullName) {

		if (fullName == null) {
			return;

		} else if (fullName.isEmpty()) {
			name = null;
			surname = null;
			return;
		}

		// Limit 2 keeps every space after the first in the surname: "A B C" gives name "A",
		// surname "B C". With no space the surname keeps its old value.
		String[] split = fullName.split(" ", 2);
		name = split[0];
		if (split.length > 1) {
			surname = split[1];
		}
	}

	public void setLicenseCountry(String licenseCountry) {
		this.licenseCountry = licenseCountry;
	}

	public void setLicenseExpiryDate(Date licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public JSONObject toJSONObject() {

		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so null fields are left out of the
			// output rather than written as JSON null.
			json.put("name", name);
			json.put("surname", surname);
			json.put("telephone", telephone);
			json.put("licenseNumber", licenseNumber);

			// The literal 000 fixes the milliseconds at zero and Z writes a numeric offset such as
			// +0100 in the default time zone; the constructor's SSS pattern reads this format
			// back.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z");
			json.put("licenseExpiryDate", sdf.format(licenseExpiryDate));

			json.put("licenseCountry", licenseCountry);

		} catch (JSONException e) {
			DebugLog.error("***", e.getMessage());
		}

		return json;

	}

	public String toJSONString() {
		return toJSONObject().toString();
	}

	@Override
	public String toString() {
		return "Account [email=" + email + ", name=" + name + ", surname=" + surname + ", telephone=" + telephone + "]";
	}

	public Account (JSONObject jsonObject)
	{

		this();

		try {

			// Fields are read in this order and JSONObject.get throws when a key is absent, so a
			// missing key ends parsing there, leaving that field and all later ones null.
			this.name = jsonObject.get("name") != JSONObject.NULL ? jsonObject.getString("name")
					: "";
			this.surname = jsonObject.get("surname") != JSONObject.NULL ? jsonObject.getString("surname")
					: "";
			this.telephone = jsonObject.get("telephone") != JSONObject.NULL ? jsonObject.getString("telephone") : "";
			this.email = jsonObject.get("email") != JSONObject.NULL ? jsonObject.getString("email")
					: "";
			this.licenseNumber = jsonObject.get("licenseNumber") != JSONObject.NULL ? jsonObject.getString("licenseNumber")
					: "";
			this.licenseCountry = jsonObject.get("licenseCountry") != JSONObject.NULL ? jsonObject.getString("licenseCountry")
					: "";

			// A JSON null expiry date returns early, so licenseExpiryDate stays null while the
			// string fields are already set.
			if (jsonObject.get("licenseExpiryDate") == JSONObject.NULL) {
				return;
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
			Date date = null;

			try {

				// A non-string value fails the cast and an unparseable string fails parse; both
				// are caught here, so the date stays null and the other fields are kept.
				date = formatter.parse((String) jsonObject.get("licenseExpiryDate"));

			} catch (Exception e) {
				DebugLog.error("***", e.getMessage());
			}

			this.licenseExpiryDate = date;


		} catch (JSONException e) {
			DebugLog.error("***", e.getMessage());
		}

	}

}
