package com.lorsalia.whitelabel.carsharing.fragments;

class CountrySelectedListener
  implements b.a.f
{
  final LicenceFragment owner;
  final b.a.e dialog;
  
  CountrySelectedListener(LicenceFragment paramLicenceFragment, b.a.e paramDialog)
  {
    this.owner = paramLicenceFragment;
    this.dialog = paramDialog;
  }
  
  @Override
  public void a(String paramString1, String paramString2)
  {
    this.dialog.ha();
    // The first callback argument is shown as the country; the second is ignored.
    this.owner.countryView.setText(paramString1);
    this.owner.notifyValidation();
  }
}
