/*
 * Country picker listener for the licence field. On a choice it closes the picker, stores the
 * country code on the account, clears any error on the field and shows the country name there.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import country.picker.CountryPicker;
import country.picker.CountryPickerListener;

class AccountLicenseCallback implements CountryPickerListener {
    final AccountActivity activity;
    final CountryPicker callback;

    AccountLicenseCallback(AccountActivity activity, CountryPicker callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSelectCountry(String country, String countryCode) {
        this.callback.dismiss();
        this.activity.account.setLicenseCountry(countryCode);
        this.activity.licenceCountryView.setError(null);
        this.activity.licenceCountryView.setText(country);
    }
}
