/*
 * Drives one runtime permission request for a fixed activity, permission and request code. execute
 * checks the current grant and then reports a grant, asks for a rationale, or issues the system
 * request. The activity must pass its permission result to onRequestPermissionResult, which
 * ignores other request codes and maps the outcome to the granted, denied or cancelled hook. The
 * protected hooks do nothing here, so subclasses override them to react. onRationaleAccepted and
 * onPermissionDeniedAction are follow-up entry points that issue the request again or open the
 * app's system settings page.
 */
package net.zalsatia.imbus.application.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class PermissionRequestorHelper {

    private Activity activity;
    private String permission;
    private int requestCode;

    public PermissionRequestorHelper(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    /**
     * Declared final, so subclasses change behaviour through the hooks and not through this check,
     * rationale, request order.
     */
    public final void execute() {
        boolean checked = checkPermission();
        if (checked) {
            onRequestPermissionGranted(permission, requestCode);
        } else {
            boolean shouldProvide = shouldProvideRationale();
            // When a rationale is due, no request is issued here; requestPermission runs later
            // only through onRationaleAccepted or a direct call.
            if (shouldProvide)
            {
                onProvideRationale(permission, requestCode);
            } else {
                requestPermission();
            }
        }
    }

    public boolean checkPermission() {
        int permissionState = ActivityCompat.checkSelfPermission(activity,
                permission);
        return (permissionState == PackageManager.PERMISSION_GRANTED);
    }

    public final void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    protected void onRequestPermissionGranted (String permission, int requestCode) {

    }

    protected void onProvideRationale(String permission, int requestCode) {

    }

    protected void onRequestPermissionCanceled(String permission, int requestCode) {

    }

    protected void onRequestPermissionDenied(String permission, int requestCode) {

    }

    public boolean shouldProvideRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    public void onRequestPermissionResult(int requestCode, @NonNull String permissions[],
                                         @NonNull int[] grantResults) {
        if (this.requestCode == requestCode) {
            // An empty result array counts as cancelled, and otherwise only the first entry is
            // read because exactly one permission is requested.
            if (grantResults.length <= 0) {
                onRequestPermissionCanceled(permission, requestCode);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onRequestPermissionGranted(permission, requestCode);
            } else {
                onRequestPermissionDenied(permission, this.requestCode);
            }
        }
    }

    public void onRationaleAccepted(String permission, int requestCode) {
        requestPermission();
    }

    public void onPermissionDeniedAction(String permission, int requestCode) {
        showApplicationDetailsSettings();
    }

    public final void showApplicationDetailsSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings intent targets this fixed package name and opens in a new task.
        Uri uri = Uri.fromParts("package", "net.zalsatia.imbus.application", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
