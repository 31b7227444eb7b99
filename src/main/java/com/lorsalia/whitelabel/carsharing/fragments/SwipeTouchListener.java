package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener
  implements View.OnTouchListener
{
  final BookingMapFragment owner;
  
  SwipeTouchListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    // Remember where the touch started; a downward move triggers the delayed action
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      this.owner.touchStartY = motionEvent.getY();
    }
    // Each downward MOVE event posts its own runnable 200 ms later.
    if ((motionEvent.getAction() == MotionEvent.ACTION_MOVE) && (motionEvent.getY() > this.owner.touchStartY)) {
      new Handler().postDelayed(new SwipeHidePopupRunnable(this), 200L);
    }
    // Returning true consumes every touch on this view, including ones that start no swipe.
    return true;
  }
}
