/*
 * Shows the road assistance screen with underlined call and write links, a minor issue entry, and
 * Up navigation that finishes the activity. A call click logs an analytics event and goes to
 * startAssistanceCall. With CALL_PHONE granted it hands off to CallPhonePermissions; otherwise
 * requestCallPermission asks for the permission under request code 10. The answer arrives in
 * onRequestPermissionsResult, which continues to the same hand-off on a grant, and on a denial
 * where a rationale is advised shows a dialog about the phone permission.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import static android.Manifest.permission.CALL_PHONE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import android.support.v4.content.PermissionChecker;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadAssistanceActivity extends BaseCarsharingActivity {
    /**
     * Returns true when calling may go ahead: always below Android 6.0, and from 6.0 on only if
     * CALL_PHONE is already held. Otherwise it starts the runtime request and returns false.
     */
    public boolean requestCallPermission() {
        int permissionState = PermissionChecker.checkSelfPermission(this, CALL_PHONE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> missingList = new ArrayList<>();
            if (permissionState != PERMISSION_GRANTED) {
                missingList.add(CALL_PHONE);
            }
            if(!missingList.isEmpty()) {
                String[] permissionArray = missingList.toArray(new String[missingList.size()]);
                // Code 10 must match the case handled in onRequestPermissionsResult.
                PermissionCompat.requestPermissions(RoadAssistanceActivity.this, permissionArray, 10);
                return false;
            } else {
                //Called, when all the required permissions are granted.
                return true;
            }
        }
        return true;
    }

    protected void startAssistanceCall() {
        int permissionCoarseState = PermissionChecker.checkSelfPermission(this, CALL_PHONE);

        if (permissionCoarseState == PERMISSION_GRANTED) {
            CallPhonePermissions.requestCallPhonePermission(RoadAssistanceActivity.this, this);
        } else {
            // The boolean result is ignored here; the call continues only after the user answers,
            // in onRequestPermissionsResult.
            requestCallPermission();
        }

    }

    public void onCallAssistanceClick(View view){
    	AnalyticsUtil.getInstance().trackEvent("R1", "call");
    	startAssistanceCall();
    }

    @Override
    protected String getScreenName() {
        return "roadAssistance";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_road_assistance);

        TextView button = (TextView) findViewById(R.id.button_call);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds the
        // underline.
        button.setPaintFlags(button.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        TextView button2 = (TextView) findViewById(R.id.button_write);
        button2.setPaintFlags(button2.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

        // Show the Up button in the action bar.
		if(getActionBar() != null) {
			 getActionBar().setDisplayHomeAsUpEnabled(true);
		}
    }

    public void onMinorIssueButtonClick(View view) {
        // During a pickup the full minor issue screen opens; otherwise only a DialogFactory dialog
        // is shown.
        if (carsharingSession.isPickup()) {
        	AnalyticsUtil.getInstance().trackEvent("R1", "R2");
            Intent intent = new Intent(this, MinorIssueActivity.class);
            startActivity(intent);
        } else {
            Dialog dialog = DialogFactory.createMinorIssueDialog(this, null);
            dialog.show();
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		switch(id)
		{
		// Up finishes this screen and reports the item as handled; any other item goes to the
		// superclass.
		case android.R.id.home: 
			// Otteniamo il control Up, che gestisce la navigazione Up
    		finish();
    		break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code used when asking for CALL_PHONE
            case 10: {

                Map<String, Integer> perms = new HashMap<>();

                // Seeding CALL_PHONE as granted means perms.get never returns null, so the
                // unboxing comparison below cannot fail.
                perms.put(CALL_PHONE, PERMISSION_GRANTED);

                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(CALL_PHONE)
                            != PERMISSION_GRANTED) {

                        Log.e("error", "error com.example.carsharing.permissions");
                        // When no rationale is advised, the denial is only logged and no call
                        // starts.
                        if (PermissionCompat.shouldShowRationale(this, CALL_PHONE)) {

                            CustomAlertDialog dialog = new CustomAlertDialog(this);
                            dialog.setTitle(R.string.phone_title);
                            dialog.setMessageResource(R.string.phone_message);
                            dialog.setPositiveButton(R.string.button_yes,
                                    new RoadAssistanceConfirmClickListener(this, dialog));
                            dialog.setNegativeButton(R.string.button_cancel,
                                    new RoadAssistanceDismissClickListener(this, dialog));
                            dialog.show();

                        }
                    } else {
                        CallPhonePermissions.requestCallPhonePermission(RoadAssistanceActivity.this, this);
                    }
                }
            }
        }
    }
}
