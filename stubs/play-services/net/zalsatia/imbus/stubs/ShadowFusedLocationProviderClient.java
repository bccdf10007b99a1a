/*
 * Stand-in for the device's fused location provider of Google Play services (tests and the launcher only):
 * under Robolectric it never delivers. This shadow records the location requests and delivers a location
 * handed to simulateLocation() to every registered callback on its looper.
 */
package net.zalsatia.imbus.stubs;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
    private static final Map<LocationCallback, Looper> callbacks = new LinkedHashMap<>();
    private static final List<LocationRequest> requests = new ArrayList<>();

    @Implementation
    protected void __constructor__(Activity activity) {
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    /**
     * The request is only recorded, and its interval and priority are ignored. Callbacks get a
     * location only when simulateLocation is called, and each callback gets every such location.
     * Play services instead delivers device fixes on the request's schedule.
     */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        requests.add(request);
        callbacks.put(callback, looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    public static void simulateLocation(Location location) {
        LocationResult result = LocationResult.create(Collections.singletonList(location));
        for (Map.Entry<LocationCallback, Looper> entry : new ArrayList<>(callbacks.entrySet())) {
            LocationCallback callback = entry.getKey();
            new Handler(entry.getValue()).post(() -> callback.onLocationResult(result));
        }
    }

    public static List<LocationRequest> getRequests() {
        return requests;
    }

    @Resetter
    public static void reset() {
        callbacks.clear();
        requests.clear();
    }
}
