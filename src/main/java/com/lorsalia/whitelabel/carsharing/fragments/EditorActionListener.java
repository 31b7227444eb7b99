package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class EditorActionListener
  implements TextView.OnEditorActionListener
{
  final BookingMapFragment owner;
  
  EditorActionListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    // Done, go, search, send, next, previous or unspecified start a search
    if ((paramInt == 6) || (paramInt == 2) || (paramInt == 3) || (paramInt == 4) || (paramInt == 5) || (paramInt == 7) || (paramInt == 0))
    {
      // IME_ACTION_NONE (1) is the only id left out and returns false; returning true consumes the
      // action.
      this.owner.searchLocation((View) null);
      return true;
    }
    return false;
  }
}
