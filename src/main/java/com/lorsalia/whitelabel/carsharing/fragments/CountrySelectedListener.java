package com.lorsalia.whitelabel.carsharing.fragments;

class CountrySelectedListener
  implements country.picker.CountryPickerListener
{
  final LicenceFragment owner;
  final country.picker.CountryPicker dialog;
  
  CountrySelectedListener(LicenceFragment licenceFragment, country.picker.CountryPicker dialog)
  {
    this.owner = licenceFragment;
    this.dialog = dialog;
  }
  
  @Override
  public void onSelectCountry(String name, String code)
  {
    this.dialog.dismiss();
    // The name is shown as the country; the code goes to the account.
    this.owner.countryView.setText(name);
    this.owner.account.setLicenseCountry(code);
    this.owner.notifyValidation();
  }
}
