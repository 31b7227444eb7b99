package com.lorsalia.whitelabel.carsharing.fragments;

class CountrySelectedListener
  implements country.picker.CountryPickerListener
{
  final LicenceFragment owner;
  final country.picker.CountryPicker dialog;
  
  CountrySelectedListener(LicenceFragment paramLicenceFragment, country.picker.CountryPicker paramDialog)
  {
    this.owner = paramLicenceFragment;
    this.dialog = paramDialog;
  }
  
  @Override
  public void onSelectCountry(String paramString1, String paramString2)
  {
    this.dialog.dismiss();
    // The first callback argument is shown as the country; the second, the code, goes to the account.
    this.owner.countryView.setText(paramString1);
    this.owner.account.setLicenseCountry(paramString2);
    this.owner.notifyValidation();
  }
}
