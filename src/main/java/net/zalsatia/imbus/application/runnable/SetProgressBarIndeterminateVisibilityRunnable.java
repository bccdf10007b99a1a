/*
 * Sets an activity's indeterminate progress bar visibility, fixed at construction, when run.
 */
package net.zalsatia.imbus.application.runnable;

import android.app.Activity;

public class SetProgressBarIndeterminateVisibilityRunnable implements Runnable {
    private Activity activity;
    private boolean visible;

    public SetProgressBarIndeterminateVisibilityRunnable(Activity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        // Android expects UI calls like this on the main thread, so this runnable belongs there.
        activity.setProgressBarIndeterminateVisibility(visible);
    }
}
