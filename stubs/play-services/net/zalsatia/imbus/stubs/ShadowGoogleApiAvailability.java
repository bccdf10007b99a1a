/*
 * Stand-in for the device's Google Play services (tests and the launcher only): under Robolectric they are
 * absent and GoogleApiAvailability answers SERVICE_INVALID. This shadow answers a settable availability,
 * SUCCESS unless a test sets another.
 */
package net.zalsatia.imbus.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static int availability = ConnectionResult.SUCCESS;

    public static void setIsGooglePlayServicesAvailable(int value) {
        availability = value;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context, unlike GoogleApiAvailability, which checks the services installed
        // on the device.
        return availability;
    }

    @Resetter
    public static void reset() {
        availability = ConnectionResult.SUCCESS;
    }
}
