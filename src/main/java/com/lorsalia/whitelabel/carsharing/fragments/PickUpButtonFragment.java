/*
 * Fragment showing a single search button that forwards clicks to an OnPickUpListener. The
 * listener is normally the host activity, taken in onAttach. If the host is not one, the first
 * click searches the fragment manager for a ParkingLotBookingFragment and keeps it as the
 * listener. A click with no listener found does nothing.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity_B2B;
import com.lorsalia.whitelabel.carsharing.fragments.booking.ParkingLotBookingFragment;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class PickUpButtonFragment
  extends Fragment
  implements View.OnClickListener
{
  private String label;
  private OnPickUpListener listener;
  private Button pickUpButton;
  
  public PickUpButtonFragment()
  {
    this("");
  }
  
  public PickUpButtonFragment(String label)
  {
    this.label = label;
  }
  
  public static PickUpButtonFragment newInstance(String label)
  {
    return new PickUpButtonFragment(label);
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    try
    {
      // A host that is no OnPickUpListener is logged, and listener stays null until a click looks
      // for a fragment.
      this.listener = ((OnPickUpListener)activity);
    }
    catch (ClassCastException localClassCastException)
    {
      DebugLog.error("ERROR CALLBACK FRAGMENT", "you must implement IUpdateDate");
    }
    super.onAttach(activity);
  }
  
  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
  {
    View view = layoutInflater.inflate(R.layout.fragment_pick_up_button, viewGroup, false);
    this.pickUpButton = ((Button)view.findViewById(R.id.pickUpButton));
    this.pickUpButton.setText(getResources().getString(R.string.label_btn_search));
    Drawable drawable = getResources().getDrawable(R.drawable.search);
    this.pickUpButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    // The negative drawable padding pulls the text 100 pixels toward the icon, while the 100-pixel
    // start padding insets the icon from the button's start edge.
    this.pickUpButton.setCompoundDrawablePadding(-100);
    this.pickUpButton.setPaddingRelative(100, 0, 0, 0);
    this.pickUpButton.setOnClickListener(this);
    return view;
  }
  
  @Override
  public void onClick(View v)
  {
    // Fall back to a booking fragment on screen when the activity gave no listener
    if ((this.listener == null) && (getFragmentManager() != null))
    {
      // If several ParkingLotBookingFragments are present, the last one in the list wins. Once
      // set, it is kept for all later clicks.
      for (Fragment fragment : getFragmentManager().getFragments())
      {
        if ((fragment instanceof ParkingLotBookingFragment)) {
          this.listener = ((ParkingLotBookingFragment)fragment);
        }
      }
    }
    // When neither the host nor any fragment supplied a listener, the click is silently ignored.
    if (this.listener != null) {
      this.listener.onPickUp();
    }
  }
  
  /**
   * Implemented by the host activity or by ParkingLotBookingFragment to receive search button
   * clicks.
   */
  public static abstract interface OnPickUpListener
  {
    public abstract void onPickUp();
  }
}
