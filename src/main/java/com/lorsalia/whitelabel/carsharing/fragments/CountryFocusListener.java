/*
 * Focus listener for the licence country field. Gaining focus re-runs the form validation and then
 * opens the country picker; losing focus does nothing.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class CountryFocusListener
  implements View.OnFocusChangeListener
{
  final LicenceFragment owner;
  
  CountryFocusListener(LicenceFragment licenceFragment)
  {
    this.owner = licenceFragment;
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      this.owner.notifyValidation();
      this.owner.showCountryPicker();
    }
  }
}
