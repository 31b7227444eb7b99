package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the booking calendar web page and logs in by passing the current token in the URL.
 */
public class CalendarFragment extends Fragment {
    private View rootView;
    WebView webView;
    ProgressDialog progressDialog;
    String loadingText;

    CalendarDismissListener callback;

    public interface CalendarDismissListener {
        public void onDismiss();
    }

    /**
     * Created when the fragment is constructed, so the handler is bound to that thread's Looper.
     */
    private Handler refreshHandler = new CalendarRefreshHandler(this);

    final void goBack() {
        webView.goBack();
    }

    public void setCallback(CalendarDismissListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_calendar, container, false);

        Bundle arguments = getArguments();
        Long bookingId = null;
        if (arguments != null) {
            // The extra must be a Long. A missing value leaves bookingId null, which opens the
            // plain calendar.
            bookingId = (Long)arguments.get("bookingId");
        }
        webView = (WebView) rootView.findViewById(R.id.calendar_webview);
        JSONObject jo = new JSONObject();
        try {
            // The token fields are gathered into JSON, then Base64- and URL-encoded to form the
            // csLoginToken query value.
            jo.put("access_token", AuthManager.getInstance(getActivity()).getToken().getAccessToken()).
                    put("refresh_token", AuthManager.getInstance(getActivity()).getToken().getRefreshToken()).
                    put("expires_in", AuthManager.getInstance(getActivity()).getToken().getExpirationTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // DEFAULT wraps lines and pads with '='. URL encoding turns newlines into %0A and '=' into
        // %3D, so the value stays one parameter. For example, 100 JSON bytes become 136 Base64
        // characters.
        String base64 = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
        String encoded = "";
        try {
            encoded = URLEncoder.encode(base64, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The page is laid out at its own width and zoomed out to fit the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // This client shows the loading dialog and intercepts the booking and close URLs.
        webView.setWebViewClient(new CalendarWebViewClient(this));
        webView.setOnKeyListener(new CalendarBackKeyListener(this));
        // The default booking page when no app context is loaded.
        String url = "https://stage.carsharing.example/CarSharing/b2c/booking.php?t=booking:search_webview";

        ContextApp contextApp = RentalAppState.getInstance(getActivity()).getContextApp();
        if (contextApp != null) {
            ClientInformation clientInformation = contextApp.getClientInformation();
            if (clientInformation != null && clientInformation.getBookingUrl() != null && !clientInformation.getBookingUrl().equals("")) {
                // A positive id opens the edit page for that booking. Zero, negative or absent
                // opens the new-booking calendar.
                if (bookingId != null && bookingId > 0L) {
                    url = clientInformation.getBookingUrl() + "?t=p2p/calendar:edit_webview";
                    url += "&inwebview&csLoginToken=" + encoded;
                    url += "&bookingId=" + bookingId;
                } else {
                    url = clientInformation.getBookingUrl() + "?t=p2p/calendar:webview";
                    url += "&inwebview&csLoginToken=" + encoded;
                }
            } else {
                // This fallback carries no csLoginToken.
                url = "https://stage.carsharing.example/CarSharing/b2c/booking.php?t=booking:search_webview";
            }
        }
        // The login token is masked so that it does not end up in the log
        Log.d("calendario", url.replace("csLoginToken=" + encoded, "csLoginToken=***"));
        webView.postUrl(url, null);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_map_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {}

    /**
     * On a rental state reply, stores the data in app state and restarts DrawerActivity at start
     * view 0.
     */
    class BookingResultReceiver extends SimpleDialogReceiver {
        public BookingResultReceiver(int errorDialogTextID, int errorDialogTitleID, View.OnClickListener retryActionClickListener) {
            super(errorDialogTextID, errorDialogTitleID, retryActionClickListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Map<String, Object> data = (Map)intent.getSerializableExtra("data");
            RentalAppState.getInstance(context).updateState(data);
            Intent i = new Intent(context, DrawerActivity.class);
            i.putExtra("START_VIEW",
                    0);
            // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back cannot
            // return to the calendar.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }
}
