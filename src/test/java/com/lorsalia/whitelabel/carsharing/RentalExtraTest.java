package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.MinorIssueActivity;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 Bluetooth open/close, J21 the offline queue, J22 road assistance and minor issues, J23 a delay. */
@RunWith(RobolectricTestRunner.class)
public class RentalExtraTest extends AppTestSupport {

    /** Gives mario (user 1) a running rental of the car GA104DD on the server, as if he had picked it up. */
    private JsonObject runningRental() {
        JsonObject rental = new JsonObject();
        rental.addProperty("rentalId", 9100);
        rental.addProperty("userId", 1);
        rental.addProperty("vehicleId", "104");
        rental.addProperty("plate", "GA104DD");
        rental.addProperty("state", "PICKUP");
        rental.addProperty("serviceType", "ONDEMAND_CAR");
        rental.addProperty("startDate", "2024-04-10T08:00:00.000+0000");
        rental.addProperty("startMillis", System.currentTimeMillis());
        rental.addProperty("startOdometer", 5000);
        rental.addProperty("parkingLotId", 1);
        rental.addProperty("pickupIdParkingLot", 1);
        server.getData().getAsJsonArray("rentals").add(rental);
        for (com.google.gson.JsonElement v : server.getData().getAsJsonArray("vehicles")) {
            if (v.getAsJsonObject().get("plate").getAsString().equals("GA104DD")) {
                v.getAsJsonObject().addProperty("available", false);
            }
        }
        return rental;
    }

    private RoadAssistanceActivity roadAssistance(DrawerActivity drawer) {
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_sos));
        return next(drawer, RoadAssistanceActivity.class);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void roadAssistanceAsksForThePhoneThenCallsTheCallCentre() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_call).performClick();
        // no call without the permission: it is asked for first
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(sos).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(sos).getNextStartedActivity().getAction());
        assertNull(shadowOf(sos).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sos.onRequestPermissionsResult(10, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        sos.findViewById(R.id.button_call).performClick();
        assertEquals(sos.getString(R.string.confirm_call_assistance_alert_message), dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 011 0000000", call.getDataString());
    }

    @Test
    public void minorIssueDuringARentalReachesTheServerWithTheSidesAsTicked() {
        JsonObject rental = runningRental();
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_write).performClick();
        MinorIssueActivity issue = next(sos, MinorIssueActivity.class);
        // an empty form is not sent
        issue.findViewById(R.id.btn_onSendButtonClick).performClick();
        assertEquals(issue.getString(R.string.minor_issue_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(issue.isFinishing());
        issue.findViewById(R.id.front_left_problem_toggle).performClick();
        issue.findViewById(R.id.center_right_problem_toggle).performClick();
        issue.findViewById(R.id.checkBoxDrinkLayout).performClick();
        ((TextView) issue.findViewById(R.id.minor_issue_comments)).setText("Graffio sulla portiera");
        issue.findViewById(R.id.btn_onSendButtonClick).performClick();
        waitFor(issue::isFinishing);
        assertEquals(issue.getString(R.string.minor_issue_sent), ShadowToast.getTextOfLatestToast());
        JsonObject sent = rental.getAsJsonArray("minor_issues").get(0).getAsJsonObject();
        assertEquals("true", sent.get("dirtySeats").getAsString());
        assertEquals("false", sent.get("finedVehicle").getAsString());
        assertEquals("Graffio sulla portiera", sent.get("comment").getAsString());
        JsonArray sides = sent.getAsJsonArray("carBodyIssues");
        assertEquals(2, sides.size());
        assertTrue(sides.toString(), sides.toString().contains("\"FRONT_LEFT\"") && sides.toString().contains("\"RIGHT_SIDE\""));
    }

    @Test
    public void minorIssueWithoutARentalOnlyExplains() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_write).performClick();
        assertNull(shadowOf(sos).getNextStartedActivity());
        assertEquals(sos.getString(R.string.road_assistance_minor_issue_alert_message), dialogText(R.id.custom_alert_message));
    }
}
