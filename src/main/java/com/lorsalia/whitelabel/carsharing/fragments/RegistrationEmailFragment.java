/*
 * First registration step: collects an email and three yes/no choices and validates them. Every
 * text or radio change runs collectFormErrors and hands the whole list to the host activity, which
 * must implement ItemsCallback, so an empty list means the form passes. submitForm first copies
 * the email into the shared Account, then shows only the first error and returns whether there
 * were none. Views are looked up in onCreateView, so validation needs the view to exist.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;
import com.lorsalia.whitelabel.carsharing.validation.TextViewErrorDisplay;

import java.util.ArrayList;
import java.util.List;

public class RegistrationEmailFragment extends BaseFragment {
    private Account account;
    private EditText emailEditText;
    private TextView privacyTextView;
    private TextView generalConditionsTextView;
    private TextView generalConditionsErrorView;
    private TextView geolocalizationErrorView;
    private RadioButton geolocalizationYesButton;
    private TextView profilingErrorView;
    private RadioButton profilingYesButton;
    private RadioButton profilingNoButton;
    /**
     * The host activity, cast in onAttach.
     */
    private ItemsCallback formChangeListener;
    private RadioButton generalConditionsYesButton;
    private RadioButton generalConditionsNoButton;
    private RadioButton geolocalizationNoButton;

    /**
     * Private, so instances come from newInstance, which passes in the Account to fill.
     */
    private RegistrationEmailFragment(Account account) {
        this.account = account;
    }

    private void saveEmail() {
        // Stores the raw text whether or not it is valid; validation happens afterwards.
        this.account.setEmail(this.emailEditText.getText().toString());
    }

    final void openTermsConditions() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // ACTION_VIEW hands the page to whichever app handles web links. If none does,
        // startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("http://terms.example/CarSharing/condizioni.html"));
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order: email, general conditions, geolocation, profiling. The first
     * two consents need Yes, while profiling accepts either answer. For example, a bad email with
     * profiling unanswered gives two errors, with the email error first.
     */
    private ArrayList<ErrorDisplayable> collectFormErrors() {
        ArrayList<ErrorDisplayable> errorsList = new ArrayList<>();
        if (!isValidEmail(this.emailEditText.getText().toString())) {
            errorsList.add(new TextViewErrorDisplay(this.emailEditText, getString(R.string.registration_email_syntax_error)));
        }
        if (!generalConditionsYesButton.isChecked()) {
            errorsList.add(new TextViewErrorDisplay(generalConditionsErrorView, getString(R.string.registration_email_mandatory_condition)));
        }
        if (!geolocalizationYesButton.isChecked()) {
            errorsList.add(new TextViewErrorDisplay(geolocalizationErrorView, getString(R.string.registration_email_yes_to_continue)));
        }
        if (!profilingYesButton.isChecked() && !profilingNoButton.isChecked()) {
            errorsList.add(new TextViewErrorDisplay(profilingErrorView, getString(R.string.registration_email_select_value)));
        }
        return errorsList;
    }

    /**
     * Returns true when there are no errors. Otherwise it shows only the first error in collection
     * order and returns false. The email is saved either way.
     */
    public boolean submitForm() {
        saveEmail();
        List<ErrorDisplayable> errorList = collectFormErrors();
        if (errorList.isEmpty()) {
            return true;
        }
        ((ErrorDisplayable) errorList.get(0)).showError();
        return false;
    }

    protected void notifyFormChanged() {
        // Needs onAttach to have set the listener and onCreateView to have found the views.
        this.formChangeListener.onItemsLoaded(collectFormErrors());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ItemsCallback fails here at attach time, with a
            // message naming the activity.
            this.formChangeListener = (ItemsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFormChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_registration_email, viewGroup, false);
        this.privacyTextView = (TextView) rootView.findViewById(R.id.privacyDisclaimerTextView);
        // LinkMovementMethod makes the links inside the privacy text respond to taps.
        this.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.emailEditText = (EditText) rootView.findViewById(R.id.registrationEmailEditText);
        this.emailEditText.addTextChangedListener(new EmailTextWatcher(this));
        this.generalConditionsYesButton = (RadioButton) rootView.findViewById(R.id.general_conditions_yes);
        this.generalConditionsNoButton = (RadioButton) rootView.findViewById(R.id.general_conditions_no);
        this.geolocalizationYesButton = (RadioButton) rootView.findViewById(R.id.geolocalization_yes);
        this.geolocalizationNoButton = (RadioButton) rootView.findViewById(R.id.geolocalization_no);
        this.profilingYesButton = (RadioButton) rootView.findViewById(R.id.profiling_yes);
        this.profilingNoButton = (RadioButton) rootView.findViewById(R.id.profiling_no);
        ((RadioGroup) rootView.findViewById(R.id.general_conditions_radio)).setOnCheckedChangeListener(new GeneralConditionsRadioListener(this));
        ((RadioGroup) rootView.findViewById(R.id.geolocalization_radio)).setOnCheckedChangeListener(new GeolocalizationRadioListener(this));
        ((RadioGroup) rootView.findViewById(R.id.profiling_radio)).setOnCheckedChangeListener(new ProfilingRadioListener(this));
        this.generalConditionsTextView = (TextView) rootView.findViewById(R.id.generalConditionsTextView);
        this.generalConditionsTextView.setOnClickListener(new TermsClickListener(this));
        SpanHelper spanHelper = new SpanHelper();
        // Colours the privacy text's links with the green text colour.
        spanHelper.applyLinkStyle(this.privacyTextView, getResources().getColor(R.color.green_text));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on every start, including returns from the background.
        AnalyticsUtil.getInstance().trackScreenView(getScreenName());
    }

    public static RegistrationEmailFragment newInstance(Account account) {
        return new RegistrationEmailFragment(account);
    }

    private boolean isValidEmail(String email) {
        // Empty text is rejected up front; any other text must fully match the platform's email
        // pattern.
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Protected, so a subclass can report its own screen name.
     */
    protected String getScreenName() {
        return "registration1";
    }
}
