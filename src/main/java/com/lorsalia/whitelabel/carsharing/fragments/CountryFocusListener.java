package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class CountryFocusListener
  implements View.OnFocusChangeListener
{
  final LicenceFragment owner;
  
  CountryFocusListener(LicenceFragment paramLicenceFragment)
  {
    this.owner = paramLicenceFragment;
  }
  
  @Override
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    // Only gaining focus counts; losing focus is ignored, so one focus gain shows one picker.
    if (paramBoolean)
    {
      this.owner.notifyValidation();
      this.owner.showCountryPicker();
    }
  }
}
