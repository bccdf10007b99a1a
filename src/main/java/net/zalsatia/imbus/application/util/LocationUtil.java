/*
 * Computes the distance between two optional locations and returns null unless both are present.
 */
package net.zalsatia.imbus.application.util;

import android.location.Location;

public class LocationUtil {

    public LocationUtil() {
    }

    public static Float distance(final Location locationA, final Location locationB) {
        Float distance = null;
        if (locationA == null && locationB == null) {
            distance = null;
        } else if (locationA != null && locationB != null) {
                // distanceTo gives an approximate distance in meters, and the float is boxed to
                // Float.
                distance = locationA.distanceTo(locationB);
        } else {
            distance = null;
        }
        return  distance;
    }
}
