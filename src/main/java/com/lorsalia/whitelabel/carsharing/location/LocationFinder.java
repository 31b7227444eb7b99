/*
 * Finds one location fix that is accurate enough and hands it to a LocationCallback. It holds two
 * Google API clients: locationClient, whose LocationClientCallbacks first try the last known
 * position, and apiClient, which this class itself listens on to receive high-accuracy live
 * updates. A cached fix is used only if it is under a minute old and below accuracyThreshold;
 * otherwise, or when locationClient fails or is suspended, startFallbackSearch connects apiClient
 * and arms a 45-second TimeoutTask. The first accurate update or the timeout ends the search.
 * Runtime location permissions are requested with code 1 and the search resumes in
 * onRequestPermissionsResult; startLocating must run first so listener is set.
 */
package com.lorsalia.whitelabel.carsharing.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationFinder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, PermissionCompat.PermissionResultCallback {
    /**
     * setDialog must be called before show, otherwise onCreateDialog returns the null field.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog dialog = null;

        public ErrorDialogFragment() {
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return this.dialog;
        }
    }

    /**
     * Listens only on locationClient, so its connection event leads to the cached-fix check while
     * the outer class's onConnected handles apiClient.
     */
    private class LocationClientCallbacks implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnected(Bundle bundle) {
            // When permission is missing, checkPermissions has already fired a request and the
            // search resumes from onRequestPermissionsResult once it is granted.
            if (checkPermissions()) {
                deliverCurrentLocation();
            } else {
                checkPermissions();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Failure and suspension of the cached-fix client both fall through to the live search
            // instead of reporting an error.
            DebugLog.debug("CarSharing", "Posizione (connection failed) ");
            startFallbackSearch();
        }

        @Override
        public void onConnectionSuspended(int i) {
            DebugLog.debug("CarSharing", "Posizione (connection suspended) ");
            startFallbackSearch();
        }
    }

    protected GoogleApiClient apiClient;
    private GoogleApiClient locationClient;
    private LocationClientCallbacks connectionCallbacks;
    private Handler handler;
    /**
     * Compared with Location.getAccuracy; a fix must be strictly below it to count.
     */
    protected float accuracyThreshold;
    protected Activity activity;
    protected LocationCallback listener;
    protected LocationRequest locationRequest;
    /**
     * Set together with handler by startTimeout and cleared together by cancelTimeout.
     */
    private Runnable timeoutTask;

    public LocationFinder(Activity activity, float aAccuracyThreshold) {
        this.accuracyThreshold = aAccuracyThreshold;
        this.activity = activity;
        configure();
    }

    /**
     * Example with a threshold of 50: a fix taken 30 s ago with accuracy 20 goes straight to the
     * listener, while one taken 90 s ago starts the live search.
     */
    private void deliverCurrentLocation() {
        Location currentLocation = null;
        if (checkPermissions()) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(this.locationClient);
        }
        // A null last location, from missing permission or no known position, also leads to the
        // live search.
        if (currentLocation == null || !isRecent(currentLocation) || !isAccurate(currentLocation)) {
            DebugLog.debug("CarSharing", "Posizione non fresca o non accurata: faccio la ricerca fine");
            startFallbackSearch();
        } else {
            DebugLog.debug("CarSharing", "Posizione fresca: la uso");
            this.listener.onLocation(currentLocation);
        }
    }

    private boolean checkPlayServices() {
        int aErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
        // A result of 0 means Play services are usable; any other code shows the library's error
        // dialog and returns false, so onConnected requests no updates.
        if (aErrorCode == 0) {
            DebugLog.debug("Location Updates", "Google Play services is available.");
            return true;
        }
        Dialog aErrorDialog = GooglePlayServicesUtil.getErrorDialog(aErrorCode, this.activity, 0);
        if (aErrorDialog != null) {
            ErrorDialogFragment aErrorFragment = new ErrorDialogFragment();
            aErrorFragment.setDialog(aErrorDialog);
            aErrorFragment.show(this.activity.getFragmentManager(), "MyTag");
        }
        return false;
    }

    protected void configure() {
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Live updates every 5 s, accepted as often as every 1 s.
        this.locationRequest.setInterval(5000L);
        this.locationRequest.setFastestInterval(1000L);
        // connectionCallbacks must exist before buildClients, which registers it on
        // locationClient.
        this.connectionCallbacks = new LocationClientCallbacks();
        buildClients();
    }

    // Gives up on the live search after 45 seconds
    protected void startTimeout() {
        // Cancelling first keeps a single pending timeout when the fallback search is started
        // again.
        cancelTimeout();
        // A Handler created this way binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        this.handler = new Handler();
        this.timeoutTask = new TimeoutTask(this, this);
        this.handler.postDelayed(this.timeoutTask, 45000);
    }

    public void stopUpdates() {
        if (this.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, (LocationListener) this);
            this.apiClient.disconnect();
        }
        // Runs even when the isConnected() check skips the removal.
        cancelTimeout();
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugLog.debug("CarSharing", "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) + ", Accuracy: " + location.getAccuracy());
        // Inaccurate updates are dropped and updates keep coming until an accurate one arrives or
        // the timeout fires.
        if (isAccurate(location)) {
            this.listener.onLocation(location);
            // Disconnects apiClient and cancels the timeout, so a search delivers at most one fix
            // through this path.
            stopUpdates();
        }
    }

    // A fix counts as recent if it is less than a minute old
    private boolean isRecent(Location location) {
        if (location == null) {
            return false;
        }
        // Example: a fix stamped 59 999 ms before now is recent, one stamped 60 000 ms before is
        // not.
        return new Date().getTime() - location.getTime() < 60000;
    }

    private boolean isAccurate(Location location) {
        // A fix that carries no accuracy never passes.
        return location.hasAccuracy() && location.getAccuracy() < this.accuracyThreshold;
    }

    // locationClient reads the last known position, apiClient requests live updates
    protected synchronized void buildClients() {
        GoogleApiClient.Builder aBuilder = new GoogleApiClient.Builder(this.activity);
        aBuilder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this.connectionCallbacks);
        aBuilder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this.connectionCallbacks);
        aBuilder.addApi((Api) LocationServices.API);
        this.locationClient = aBuilder.build();
        aBuilder = new GoogleApiClient.Builder(this.activity);
        aBuilder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        aBuilder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        aBuilder.addApi((Api) LocationServices.API);
        this.apiClient = aBuilder.build();
    }

    /**
     * Before Android M it returns true without asking. Otherwise it requests whichever location
     * permissions are missing with request code 1 and returns false, so false means a request has
     * just been made.
     */
    public boolean checkPermissions() {
        int fineLocationPermissionCheck = PermissionCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION");
        int corseLocationPermissionCheck = PermissionCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> listPermissionsNeeded = new ArrayList();
        if (fineLocationPermissionCheck != 0) {
            listPermissionsNeeded.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (corseLocationPermissionCheck != 0) {
            listPermissionsNeeded.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        PermissionCompat.requestPermissions(this.activity, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Both permissions start as granted (0), so a permission absent from the response
            // counts as granted and only the returned ones override it.
            Map<String, Integer> perms = new HashMap();
            perms.put("android.permission.ACCESS_COARSE_LOCATION", Integer.valueOf(0));
            perms.put("android.permission.ACCESS_FINE_LOCATION", Integer.valueOf(0));
            // An empty grantResults array, such as from an interrupted request, does nothing.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], Integer.valueOf(grantResults[i]));
                }
                if (((Integer) perms.get("android.permission.ACCESS_COARSE_LOCATION")).intValue() == 0 && ((Integer) perms.get("android.permission.ACCESS_FINE_LOCATION")).intValue() == 0) {
                    // Granted now: resume the search that was waiting for the permission.
                    if (this.apiClient.isConnected()) onConnected(null); else requestLocation();
                    return;
                }
                // After a denial the retry dialog appears only when a rationale may be shown;
                // otherwise nothing happens and the listener receives neither a location nor an
                // error.
                if (PermissionCompat.shouldShowRationale(this.activity, "android.permission.ACCESS_COARSE_LOCATION") || PermissionCompat.shouldShowRationale(this.activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    showPermissionDialog(this.activity.getResources().getString(R.string.gps_message_permission), new RetryClickListener(this));
                }
            }
        }
    }

    private void showPermissionDialog(String msg, DialogInterface.OnClickListener retryClickedListener) {
        // Both buttons share one listener, which acts only on the positive button.
        new AlertDialog.Builder(this.activity).setTitle(this.activity.getResources().getString(R.string.gps_title_permission)).setMessage(msg).setPositiveButton("OK", retryClickedListener).setNegativeButton(this.activity.getResources().getString(R.string.button_back), retryClickedListener).create().show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Handles apiClient connecting: live updates are requested only when Play services are
        // available and permissions are already granted.
        if (checkPlayServices()) {
            DebugLog.debug("CarSharing", "Posizione non fresca");
            if (checkPermissions()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, (LocationListener) this);
            }
        }
    }

    public void startLocating(LocationCallback aListener) {
        // Must be set before any delivery path runs, since every path calls listener without a
        // null check.
        this.listener = aListener;
        requestLocation();
    }

    private void requestLocation() {
        // If locationClient is not yet connected, delivery happens later in
        // LocationClientCallbacks.onConnected once connect completes.
        if (this.locationClient.isConnected()) {
            deliverCurrentLocation();
        } else {
            this.locationClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The resolution result returns to the activity under request code 9000, not to
                // this class.
                connectionResult.startResolutionForResult(this.activity, 9000);
                return;
            } catch (IntentSender.SendIntentException e) {
                DebugLog.error("***", e.getMessage());
                return;
            }
        }
        DebugLog.debug("CarSharing", "locationError");
        // Without a resolution, the numeric error code is reported as a string.
        this.listener.onError("" + connectionResult.getErrorCode());
    }

    private void startFallbackSearch() {
        // connect is asynchronous; updates are requested only once onConnected runs.
        this.apiClient.connect();
        startTimeout();
    }

    private void cancelTimeout() {
        // Does nothing when no timeout is pending, so it can be called repeatedly.
        if (!(this.handler == null || this.timeoutTask == null)) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
        this.timeoutTask = null;
        this.handler = null;
    }
}
