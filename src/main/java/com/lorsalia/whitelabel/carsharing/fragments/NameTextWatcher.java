package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class NameTextWatcher
  implements TextWatcher
{
  final PersonalDetailsFragment owner;
  
  NameTextWatcher(PersonalDetailsFragment paramPersonalDetailsFragment)
  {
    this.owner = paramPersonalDetailsFragment;
  }
  
  @Override
  public void afterTextChanged(Editable paramEditable) {}
  
  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  /**
   * Runs on every keystroke; validation also copies the field text into the account, so the
   * account follows the typing.
   */
  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    this.owner.notifyValidation();
  }
}
