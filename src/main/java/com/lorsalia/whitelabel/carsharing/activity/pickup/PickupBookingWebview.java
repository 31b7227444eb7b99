/*
 * Shows the web booking page inside a WebView, signed in with the app's current tokens and
 * prefilled from the launching intent. onCreate reads parking lots, dates, seats, booking ids,
 * vehicle type and refusal reasons from the intent extras. It packs the access token, refresh
 * token and expiry into JSON, Base64-encodes and then URL-encodes that as csLoginToken, and picks
 * either the client's booking URL or a fixed default. It then appends each parameter that is
 * present and posts the URL, while PickupBookingWebViewClient handles the page loads.
 * BookingResultAlert, when it gets a booking answer, stores the returned data in the shared rental
 * state and reopens the drawer.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupBookingWebview extends android.support.v4.app.FragmentActivity {

    ProgressDialog progressDialog;
    WebView webView;
    String lastUrl;


    @Override
    public void onBackPressed() {
        // Back always closes this screen; a visible WebView is hidden first.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            this.finish();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pickup_webview);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.activity_pickup_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new PickupBookingWebViewClient(this));


        // These extras are read as boxed objects, so absent ones stay null. parkingLotId is always
        // appended below, while the other ids are appended only when present.
        Long parkingLotId = (Long) getIntent().getSerializableExtra("parkingLotId");
        Long destinationParkingLotId = (Long) getIntent().getSerializableExtra("destinationParkingLotId");
        Long intermediateParkingLotId = (Long) getIntent().getSerializableExtra("intermediateParkingLotId");
        Long seatsCount = (Long) getIntent().getSerializableExtra("seatsCount");
        String startDate = getIntent().getStringExtra("startDate");
        String endDate = getIntent().getStringExtra("endDate");
        // A missing carPooling extra reads as false, which suppresses the car pooling parameters
        // below.
        Boolean carPooling = getIntent().getBooleanExtra("carPooling", false);
        Long bookingId = (Long) getIntent().getSerializableExtra("bookingId");
        Long modifyBookingId = (Long) getIntent().getSerializableExtra("modifyBookingId");
        VehicleType vehicleType = (VehicleType) getIntent().getSerializableExtra("vehicleType");
        String carPoolingRefuseReasons = (String) getIntent().getSerializableExtra("carPoolingRefuseReasons");

        JSONObject jsonFormParams = new JSONObject();
        try {
            // All three values come from the stored auth token. If a JSON error occurs, the object
            // stays empty or partly filled and the page still loads.
            jsonFormParams = jsonFormParams
                    .put("access_token", AuthManager.getInstance(this).getToken().getAccessToken())
                    .put("refresh_token", AuthManager.getInstance(this).getToken().getRefreshToken())
                    .put("expires_in", AuthManager.getInstance(this).getToken().getExpirationTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Base64 output can contain +, / and =, and with DEFAULT flags also line breaks, so it is
        // URL-encoded before it goes into the query.
        String paramsEncoded = Base64.encodeToString(jsonFormParams.toString().getBytes(), Base64.DEFAULT);


        String csLoginToken = "";
        String encodedStartDate = "";
        String encodedEndDate = "";
        try {
            // For example, + becomes %2B and = becomes %3D, so the server can decode the token
            // back to the original Base64 text.
            csLoginToken = URLEncoder.encode(paramsEncoded, "utf-8");
            // Absent dates stay empty parameters.
            if (startDate != null)
                encodedStartDate = URLEncoder.encode(startDate, "utf-8");
            if (endDate != null)
                encodedEndDate = URLEncoder.encode(endDate, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ContextApp ca = RentalAppState.getInstance(getApplicationContext()).getContextApp();
        String loginUrl = "https://stage.carsharing.example/CarSharing/b2c/booking.php?t=booking:search_webview";
        // With no app context loaded, the default page set above is kept.
        if (ca != null) {
            ClientInformation clientInformation = ca.getClientInformation();
            // Fall back to the default booking page when the client has none configured
            if (clientInformation == null || clientInformation.getBookingUrl() == null || clientInformation.getBookingUrl().equals(""))
                loginUrl = "https://stage.carsharing.example/CarSharing/b2c/booking.php?t=booking:search_webview";
            else
                loginUrl = clientInformation.getBookingUrl() + "?t=booking:search_webview";
        }

        // Worked example: with parkingLotId 12 and no dates, the tail reads
        // &inwebview&csLoginToken=…&parkingLotId=12&startDate=&endDate=, and the optional
        // parameters follow it.
        String url = loginUrl +
                "&inwebview" +
                "&csLoginToken=" + csLoginToken +
                "&parkingLotId=" + parkingLotId +
                "&startDate=" + encodedStartDate +
                "&endDate=" + encodedEndDate;


        if (destinationParkingLotId != null)
            url += "&destinationParkingLotId=" + destinationParkingLotId;
        if (intermediateParkingLotId != null)
            url += "&intermediateDestination=" + intermediateParkingLotId;

        // Car pooling is sent only when it was requested with at least one seat. Inside this
        // branch the flag is always true, so it is written as 1.
        if (carPooling && seatsCount != null && seatsCount > 0) {
            url += "&carPooling=" + (carPooling ? 1 : 0);
            url += "&seatsCount=" + seatsCount;
        }
        if (bookingId != null)
            url += "&bookingId=" + bookingId;

        if (modifyBookingId != null)
            url += "&modifyBookingId=" + modifyBookingId;

        // A vehicle type labelled tutti, in any letter case, adds no filter; any other type is
        // serialized to JSON with Gson and URI-encoded.
        if (vehicleType != null && !vehicleType.getLabel().equalsIgnoreCase("tutti")) {
            com.google.gson.Gson jm = new com.google.gson.Gson();
            url += "&vehicleType=" + Uri.encode(jm.toJson(vehicleType));
        }

        if (carPoolingRefuseReasons != null && !carPoolingRefuseReasons.equals(""))
            url += "&carPoolingRefuseReasons=" + Uri.encode(carPoolingRefuseReasons);
        // Every parameter travels in the query string; no post data is passed.
        webView.postUrl(url, null);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.getInstance().trackScreenView("L2");
    }

    /**
     * On a reply, the data extra is read as a Map and pushed into the shared rental state. Then
     * the drawer starts on view 0 as a new task and this screen finishes.
     */
    class BookingResultAlert extends SimpleDialogReceiver {
        public BookingResultAlert(int titleResId, int messageResId, View.OnClickListener onOkClick) {
            super(titleResId, messageResId, onOkClick);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {

            Map data = (Map) intent.getSerializableExtra("data");

            RentalAppState mCarManager = RentalAppState.getInstance(context);
            mCarManager.updateState(data);


            Intent i = new Intent(PickupBookingWebview.this, DrawerActivity.class);
            i.putExtra("START_VIEW", 0);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            PickupBookingWebview.this.finish();

        }


    }


}
