package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener
  implements TextView.OnEditorActionListener
{
  final BookingMapFragment owner;
  
  EditorActionListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
  {
    // Done, go, search, send, next, previous or unspecified start a search
    if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_PREVIOUS) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
    {
      // IME_ACTION_NONE is the only id left out and returns false; returning true consumes the
      // action.
      this.owner.searchLocation((View) null);
      return true;
    }
    return false;
  }
}
