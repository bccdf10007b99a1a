/*
 * Shows a modal alert with a title, a message and one OK button that only dismisses it. The
 * resource-id overload turns both ids into strings through the activity and then hands them to the
 * string overload, so both paths build the same dialog.
 */
package net.zalsatia.imbus.application.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtil {

    public static void showDialog(final Activity activity, final String title, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(text);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        // Ties the dialog to the calling activity, so getOwnerActivity() on the dialog returns it.
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    public static void showDialog(final Activity activity, final int titleResourceId, final int textResourceId) {
        // Checked first because the activity is needed to resolve both resource ids before any
        // dialog is built.
        if (activity == null) {
            throw new NullPointerException("Argument 'activity' must be non-null.");
        }
        String title = activity.getString(titleResourceId);
        String text = activity.getString(textResourceId);
        showDialog(activity, title, text);
    }
}
