package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ClearButtonVisibilityWatcher
  implements TextWatcher
{
  final BookingMapFragment owner;
  
  ClearButtonVisibilityWatcher(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void afterTextChanged(Editable paramEditable)
  {
    // 4 is INVISIBLE, which keeps the button's layout space; the button is hidden only when the
    // text becomes empty.
    if (paramEditable.toString().length() == 0) {
      this.owner.searchCancelButton.setVisibility(View.INVISIBLE);
    }
  }
  
  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // 0 is VISIBLE; any non-empty text shows the button again.
    if (paramCharSequence.toString().length() > 0) {
      this.owner.searchCancelButton.setVisibility(View.VISIBLE);
    }
  }
}
