/*
 * Text watcher that controls the owner fragment's search clear button. The button becomes visible
 * as soon as the text is non-empty and invisible once the text is emptied.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ClearButtonVisibilityWatcher
  implements TextWatcher
{
  final BookingMapFragment owner;
  
  ClearButtonVisibilityWatcher(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    // INVISIBLE rather than GONE keeps the button's space in the layout, so the surrounding views
    // do not shift when the field is cleared.
    if (editable.toString().length() == 0) {
      this.owner.searchCancelButton.setVisibility(View.INVISIBLE);
    }
  }
  
  @Override
  public void beforeTextChanged(CharSequence charSequence, int int1, int int2, int int3) {}
  
  @Override
  public void onTextChanged(CharSequence charSequence, int int1, int int2, int int3)
  {
    // This only shows the button. Hiding is left to afterTextChanged, which runs when the text
    // becomes empty.
    if (charSequence.toString().length() > 0) {
      this.owner.searchCancelButton.setVisibility(View.VISIBLE);
    }
  }
}
