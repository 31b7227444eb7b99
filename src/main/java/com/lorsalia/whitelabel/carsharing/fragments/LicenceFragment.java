/*
 * Registration step that collects a driving licence's number, expiry date and issuing country into
 * a shared Account. The host activity must implement ItemsCallback. Once the view exists, each
 * field change calls notifyValidation, which rebuilds the error list from the current values and
 * hands it to the host. Expiry dates arrive from a DatePickerFragment through onDateSelected, and
 * countries arrive through CountrySelectedListener; both are written into the account before
 * validation runs again. isValid shows only the first error.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;
import com.lorsalia.whitelabel.carsharing.validation.TextViewErrorDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LicenceFragment
  extends Fragment
  implements DatePickerFragment.DateSelectionListener
{
  /**
   * Package-private so the country selection listener can write the chosen country code into it.
   */
  Account account;
  /**
   * Package-private so the country selection listener can show the chosen country's name here.
   */
  TextView countryView;
  private ItemsCallback formListener;
  private EditText licenceIdEditText;
  private FragmentActivity hostActivity;
  private TextView expiryDateView;
  
  public LicenceFragment()
  {
    // The no-argument form starts from a fresh, empty Account.
    this(new Account());
  }
  
  public LicenceFragment(Account account)
  {
    this.account = account;
  }
  
  private void clearErrors() {}
  
  public static LicenceFragment newInstance(Account account)
  {
    return new LicenceFragment(account);
  }
  
  public void applyExpiryDate(Date date)
  {
    this.account.setLicenseExpiryDate(date);
    // The view shows the account's formatted string rather than the raw Date, so the displayed
    // text follows the account's own format.
    this.expiryDateView.setText(this.account.getlicenseExpiryDateFormattedString());
    notifyValidation();
  }
  
  public List<ErrorDisplayable> getValidationErrors()
  {
    clearErrors();
    ArrayList<ErrorDisplayable> errors = new ArrayList<>();
    // The typed number is copied into the account on every validation. Expiry date and country are
    // never read back from their views; only the pickers set them.
    this.account.setLicenseNumber(this.licenceIdEditText.getText().toString());
    // The check is only for emptiness, so a number made only of spaces passes.
    if (this.account.getLicenseNumber().isEmpty()) {
      errors.add(new TextViewErrorDisplay(this.licenceIdEditText, getString(R.string.registration_licence_id_error)));
    }
    // Expiry date and country stay null until their picker has set them, so a fresh form reports
    // both as errors.
    if (this.account.getLicenseExpiryDate() == null) {
      errors.add(new TextViewErrorDisplay(this.expiryDateView, getString(R.string.registration_licence_expiry_error)));
    }
    if (this.account.getLicenseCountry() == null) {
      errors.add(new TextViewErrorDisplay(this.countryView, getString(R.string.registration_licence_country_error)));
    }
    // Errors are in field order (number, expiry, country), so isValid reports the topmost failing
    // field.
    return errors;
  }
  
  public boolean isValid()
  {
    clearErrors();
    List localList = getValidationErrors();
    // With errors, only the first is shown. For example, an empty number plus a missing country
    // shows just the number error.
    if (localList.isEmpty()) {
      return true;
    }
    ((ErrorDisplayable)localList.get(0)).showError();
    return false;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    // Kept so showCountryPicker can reach the support fragment manager. This cast throws
    // ClassCastException outside the try block if the host is not a FragmentActivity.
    this.hostActivity = ((FragmentActivity)activity);
    super.onAttach(activity);
    try
    {
      this.formListener = ((ItemsCallback)activity);
      return;
    }
    catch (ClassCastException localClassCastException)
    {
      // A host without ItemsCallback fails here at attach time, since notifyValidation relies on
      // formListener being set.
      throw new ClassCastException(activity.toString() + " must implement OnFormChangeListener");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle)
  {
    View view = layoutInflater.inflate(R.layout.fragment_registration_licence, viewGroup, false);
    this.licenceIdEditText = ((EditText)view.findViewById(R.id.registrationLicenceIdEditText));
    this.expiryDateView = ((TextView)view.findViewById(R.id.registrationLicenceExpiryDateEditText));
    this.countryView = ((TextView)view.findViewById(R.id.registrationLicenceCountryEditText));
    this.licenceIdEditText.addTextChangedListener(new FormTextWatcher(this));
    this.expiryDateView.setOnClickListener(new ExpiryDateClickListener(this));
    this.expiryDateView.setOnFocusChangeListener(new ExpiryDateFocusListener(this));
    this.countryView.setOnClickListener(new CountryClickListener(this));
    this.countryView.setOnFocusChangeListener(new CountryFocusListener(this));
    // An initial validation tells the host about the untouched form. It needs formListener, so
    // onAttach must already have run.
    notifyValidation();
    return view;
  }
  
  @Override
  public void onDateSelected(Date date)
  {
    applyExpiryDate(date);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    AnalyticsUtil.getInstance().trackScreenView(getScreenName());
  }
  
  protected void notifyValidation()
  {
    this.formListener.onItemsLoaded(getValidationErrors());
  }
  
  public void showExpiryDatePicker()
  {
    Calendar localCalendar = new GregorianCalendar();
    // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, so the picker opens
    // on today's date.
    int i = localCalendar.get(1);
    int j = localCalendar.get(2);
    int k = localCalendar.get(5);
    new DatePickerFragment(i, j, k, getActivity(), this).show(getFragmentManager(), "expiry_date_picker");
  }
  
  final void showCountryPicker()
  {
    // The picker is handed to its own listener so it can dismiss itself once a country is chosen.
    final country.picker.CountryPicker picker = country.picker.CountryPicker.newInstance("Select Country");
    picker.show(this.hostActivity.getSupportFragmentManager(), "COUNTRY_PICKER");
    picker.setListener(new CountrySelectedListener(this, picker));
  }
  
  protected String getScreenName()
  {
    return "registration3";
  }
}
