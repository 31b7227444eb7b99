/*
 * Text watcher that re-validates the personal details form on every change to the phone field. It
 * reports the resulting errors to the host through notifyValidation; the before and after
 * callbacks are empty.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneTextWatcher
  implements TextWatcher
{
  final PersonalDetailsFragment owner;
  
  PhoneTextWatcher(PersonalDetailsFragment personalDetailsFragment)
  {
    this.owner = personalDetailsFragment;
  }
  
  @Override
  public void afterTextChanged(Editable editable) {}
  
  @Override
  public void beforeTextChanged(CharSequence charSequence, int int1, int int2, int int3) {}
  
  @Override
  public void onTextChanged(CharSequence charSequence, int int1, int int2, int int3)
  {
    this.owner.notifyValidation();
  }
}
