/*
 * Registration step that edits an Account's full name and telephone and shows its email read-only.
 * The fields are filled from the account when the view is created. Each keystroke in name or phone
 * triggers notifyValidation, which copies both fields into the account, asks the account whether
 * they are valid, and passes the resulting errors to the host ItemsCallback. isValid also shows
 * the first error.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import java.util.List;

public class PersonalDetailsFragment
  extends Fragment
{
  private Account account;
  private EditText nameView;
  private EditText phoneView;
  private ItemsCallback formListener;
  private TextView emailView;
  
  /**
   * The constructor is private, so instances are created only through newInstance.
   */
  private PersonalDetailsFragment(Account account)
  {
    this.account = account;
  }
  
  private void saveFieldsToAccount()
  {
    // Both fields are copied on every call, so the account mirrors the screen before any validity
    // check.
    this.account.setFullName(this.nameView.getText().toString());
    this.account.setTelephone(this.phoneView.getText().toString());
  }
  
  public static PersonalDetailsFragment newInstance(Account account)
  {
    return new PersonalDetailsFragment(account);
  }
  
  public List<ErrorDisplayable> getValidationErrors()
  {
    saveFieldsToAccount();
    ArrayList localArrayList = new ArrayList();
    // The validity rules live in Account; this method only maps each failure to its view and
    // message.
    if (!this.account.isFullNameValid()) {
      localArrayList.add(new TextViewErrorDisplay(this.nameView, getString(R.string.account_name_error)));
    }
    if (!this.account.isPhoneValid()) {
      localArrayList.add(new TextViewErrorDisplay(this.phoneView, getString(R.string.account_phone_error)));
    }
    // Name errors come before phone errors, so isValid shows the name error first when both fail.
    return localArrayList;
  }
  
  public boolean isValid()
  {
    // The fields are saved here and again inside getValidationErrors; the second save writes the
    // same values.
    saveFieldsToAccount();
    List localList = getValidationErrors();
    if (localList.isEmpty()) {
      return true;
    }
    ((ErrorDisplayable)localList.get(0)).showError();
    return false;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      this.formListener = ((ItemsCallback)activity);
      return;
    }
    catch (ClassCastException localClassCastException)
    {
      // A host without ItemsCallback fails at attach time instead of later, when notifyValidation
      // would need formListener.
      throw new ClassCastException(activity.toString() + " must implement OnFormChangeListener");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
  {
    View view = layoutInflater.inflate(R.layout.fragment_registration_personal, viewGroup, false);
    this.nameView = ((EditText)view.findViewById(R.id.registrationNameEditText));
    this.phoneView = ((EditText)view.findViewById(R.id.registrationPhoneEditText));
    this.emailView = ((TextView)view.findViewById(R.id.registrationNotEditableEmailEditText));
    // The views are filled before the watchers are attached, so setting the initial text does not
    // trigger validation on its own.
    this.emailView.setText(this.account.getEmail());
    this.nameView.setText(this.account.getFullName());
    this.phoneView.setText(this.account.getTelephone());
    this.nameView.addTextChangedListener(new NameTextWatcher(this));
    this.phoneView.addTextChangedListener(new PhoneTextWatcher(this));
    // One explicit validation reports the prefilled state to the host, which requires onAttach to
    // have set formListener.
    notifyValidation();
    return view;
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    AnalyticsUtil.getInstance().trackScreenView(getScreenName());
  }
  
  protected String getScreenName()
  {
    return "registration2";
  }
  
  protected void notifyValidation()
  {
    this.formListener.onItemsLoaded(getValidationErrors());
  }
}
