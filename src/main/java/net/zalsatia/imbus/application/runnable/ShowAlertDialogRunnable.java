/*
 * Wraps an alert dialog call in a Runnable so a background thread can hand it to the UI thread,
 * for example through runOnUiThread or a Handler.
 */
package net.zalsatia.imbus.application.runnable;

import android.app.Activity;

import net.zalsatia.imbus.application.util.AlertDialogUtil;

public class ShowAlertDialogRunnable implements Runnable {
    private Activity activity;
    private String title;
    private String message;

    public ShowAlertDialogRunnable(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialogUtil.showDialog(activity, title, message);
    }
}
