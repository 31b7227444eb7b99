package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 log in, J1 with saved credentials, J3 log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void logInFromTheLauncherReachesTheMainScreen() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        AuthManager auth = AuthManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(auth.getToken().isTokenMissing());
        assertTrue(RentalAppState.getInstance(drawer).isSaveCredentials());
        // the lists the main screen reads came with the new token
        assertEquals(2, RentalAppState.getInstance(drawer).getParkingLots().size());
    }
}
