/*
 * Shows the installed timetable's file name and date, the app version with debug, log and
 * developer-mode markers, and buttons to download a timetable, delete local timetable data and
 * open the privacy policy. While resumed it tries to bind to SmartTimetableUpdateService; a
 * connected binder means an update is in progress, and both timetable buttons are disabled. A
 * manual download runs DownloadTimetableRunnable on a background thread and reports back through
 * DownloadTimetableMessageHandler, which calls onDownloadTimetableFinished or onCancel here.
 * updateView recomputes the screen from the timetable directory and the binder state, so it runs
 * after each of these changes.
 */
package net.zalsatia.imbus.application;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.app.ImbusActivity;
import net.zalsatia.imbus.application.devmode.DeveloperMode;
import net.zalsatia.imbus.application.runnable.DownloadTimetableRunnable;
import net.zalsatia.imbus.application.util.ApplicationUtils;
import net.zalsatia.imbus.application.util.NullableFormatter;
import net.zalsatia.smarttimetable2.io.Directory;
import net.zalsatia.smarttimetable2.io.Path;
import net.zalsatia.smarttimetable2.model.DateTime;

public class InformationActivity extends ImbusActivity implements ServiceConnection, DownloadTimetableMessageHandler.OnDownloadTimetableFinishedListener, DialogInterface.OnCancelListener {

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the delete confirmation.
     */
    private static final int CONFIRM_TIMETABLE_DELETE_DIALOG_ID = 2;

    /**
     * True only after bindService returned true, so onPause calls unbindService only for a binding
     * that was actually made.
     */
    private boolean serviceBound;
    private ImbusSettings settings;
    /**
     * Non-null while the update service is connected; updateView reads that as an update in
     * progress.
     */
    private SmartTimetableUpdateServiceBinder binder;
    private Thread downloadThread = null;
    private DownloadTimetableRunnable downloadTimetableRunnable;
    /**
     * Lock for every read and write of downloadTimetableRunnable. The runnable is replaced on
     * download start, aborted on pause or cancel, and cleared on finish.
     */
    private final Object downloadTimetableRunnableSync = new Object();
    private Button btnDownloadTimetable;
    private Button btnDeleteTimetable;
    private Button btnPrivacyPolicy;

    private ImbusAnalytics analytics;
    private SmartTimetableUpdateManager timetableUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImbusLog.d(this,"onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        analytics = ImbusAnalytics.getInstance(this);
        settings = new ImbusSettings(this);
        serviceBound = false;
        timetableUpdateManager = new SmartTimetableUpdateManager(settings);

        btnDownloadTimetable = findViewById(R.id.btnDownloadLatestTimetable);
        btnDownloadTimetable.setOnClickListener(v -> onDownloadTimetableClick());

        btnDeleteTimetable = findViewById(R.id.btnDeleteTimetable);
        btnDeleteTimetable.setOnClickListener(v-> onDeleteTimetableClick());

        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(v -> onPrivacyPolicy());

        TextView appVersion = findViewById(R.id.textViewApplicationVersion);
        // The layout's initial text is the format pattern, with the version name as its one
        // argument; e.g. a pattern "Version %s" with version 1.2 in a debuggable build with
        // logging on gives "Version 1.2 DEBUG LOG".
        String appVersionFormatPattern = appVersion.getText().toString();
        String appVersionText;
        StringBuilder sb = new StringBuilder();
        final PackageManager packageManager = getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo("net.zalsatia.imbus.application", 0);
            sb.append(String.format(appVersionFormatPattern, packageInfo.versionName));
            if (ApplicationUtils.isDebuggable(this)) {
                sb.append(" DEBUG");
            }
            if (ImbusLog.isEnabled()) {
                sb.append(" LOG");
            }
            if (DeveloperMode.isEnabled(this)) {
                sb.append(" DEV-MODE");
            }
        } catch(PackageManager.NameNotFoundException e) {
            // The version view is hidden and sb stays empty, so the text set below is "".
            appVersion.setVisibility(View.GONE);
        }
        appVersionText = sb.toString();
        appVersion.setText(appVersionText);

        updateView();
    }

    @Override
    protected void onResume() {
        ImbusLog.d(this,"onResume()");
        try {
            // Binds only when no binder is held. Flags 0 means this call does not create the
            // service, so onServiceConnected arrives only while the service is running.
            if (binder == null) {
                updateView();
                Application application = getApplication();
                boolean bound = bindService(new Intent(application, SmartTimetableUpdateService.class), this, 0);
                ImbusLog.d(this, String.format("onResume(): bindService(this): %s", Boolean.toString(bound)));
                // A false result leaves serviceBound false, so onPause does not unbind a
                // connection that was never registered.
                if (bound) {
                    serviceBound = true;
                }
            }
        } finally {
            // super.onResume runs in finally, so the lifecycle call is made even if binding
            // throws.
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        try {
            ImbusLog.d(this,"onPause()");
            if (serviceBound) {
                ImbusLog.d(this,"onPause(): unbindService(this)");
                unbindService(this);
                serviceBound = false;
                // Clearing binder lets the next onResume rebind and lets updateView re-enable the
                // buttons.
                binder = null;
            }
            try {
                ImbusLog.d(this, "onPause(): Aborting download (if any)...");
                // Aborts the running download, then waits up to five seconds for its thread.
                // Failures are only logged, so super.onPause still runs.
                abortDownload();
                waitForDownloadThreadEnd();
            } catch (Exception ex) {
                ImbusLog.e(this, "onPause() exception:" + ex.getLocalizedMessage(), ex);
            }
        } finally {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        ImbusLog.d(this,"onDestroy()");
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Any id other than the delete confirmation yields null.
        Dialog dialog = null;

        switch (id) {
            case CONFIRM_TIMETABLE_DELETE_DIALOG_ID:
                dialog = createConfirmTimetableDeleteDialog();
                break;
        }

        return dialog;
    }

    private void onDownloadTimetableClick() {
        // Exceptions from starting the download, including an interrupted wait for a previous
        // thread, are logged and not rethrown.
        try {
            this.downloadTimetable();
        } catch (Exception ex) {
            ImbusLog.e(this, ex.getLocalizedMessage(), ex);
        }
    }

    private void onDeleteTimetableClick() {
        showDialog(CONFIRM_TIMETABLE_DELETE_DIALOG_ID);
    }

    private void onPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.imbus_privacy_policy_url))));
    }

    /**
     * A timetable exists when SmartTimetableFileManager finds a file in the configured directory.
     * Without a binder: download is enabled, delete is enabled only when a file exists, and the
     * timetable text shows the date as yyyy-MM-dd, an unknown-date text, or a no-timetable text.
     * With a binder: both buttons are disabled and the in-progress text replaces the file details.
     */
    private void updateView() {
        String timetableDirectory = settings.getTimetableDirectory(getResources());
        ImbusLog.d(this,String.format("Timetable Directory: %s", timetableDirectory));
        SmartTimetableFileManager smartTimetableFileManager = new SmartTimetableFileManager(timetableDirectory);
        String databaseFile = smartTimetableFileManager.getTimetableFile();
        boolean hasTimetable = databaseFile != null;
        ImbusLog.d(this,String.format("Timetable Database File: %s%s",NullableFormatter.format(databaseFile),hasTimetable ? " [EXISTS]" : ""));
        TextView textViewInformationTimetableDatabaseFile = findViewById(R.id.textViewInformationTimetableDatabaseFile);
        // The file-name text is set only when a file exists; otherwise it keeps earlier text,
        // which the visibility rules below hide.
        if (databaseFile != null) {
            String databaseFileName = Path.getFileName(databaseFile);
            textViewInformationTimetableDatabaseFile.setText(String.format(getString(R.string.activity_information_database_filename), databaseFileName));
        }
        TextView textViewInformationTimetable = findViewById(R.id.textViewInformationTimetable);
        if (binder == null) {
            btnDownloadTimetable.setEnabled(true);
            btnDeleteTimetable.setEnabled(hasTimetable);
            textViewInformationTimetableDatabaseFile.setVisibility(hasTimetable ? View.VISIBLE : View.INVISIBLE);
            if (hasTimetable) {
                String formattedTimestamp;
                DateTime timestamp = smartTimetableFileManager.getTimetableDateTime();
                if (timestamp != null) {
                    formattedTimestamp = timestamp.toString("yyyy-MM-dd");
                } else {
                    formattedTimestamp = getText(R.string.activity_information_unknown_timetable_timestamp).toString();
                }
                textViewInformationTimetable.setText(String.format(getString(R.string.activity_information_timetable_timestamp), formattedTimestamp));
            } else {
                textViewInformationTimetable.setText(getString(R.string.activity_information_no_timetable));
            }
        } else {
            textViewInformationTimetable.setText(R.string.auto_update_in_progress);
            btnDownloadTimetable.setEnabled(false);
            btnDeleteTimetable.setEnabled(false);
            textViewInformationTimetableDatabaseFile.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No close it. Yes deletes the update
     * directories before the application data directory, logs any failure and refreshes the view
     * either way.
     */
    private Dialog createConfirmTimetableDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_timetable_delete);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (analytics != null) {
                    analytics.logDeleteTimetableClick();
                }
                try {
                    // Clean up update directories
                    timetableUpdateManager.deleteDirectories();
                    // Delete application data directory
                    Directory.delete(settings.getApplicationDataDirectory(), true);
                } catch (Exception ex) {
                    ImbusLog.e(this, ex.getLocalizedMessage(), ex);
                }
                updateView();
            }
        });
        builder.setNegativeButton(android.R.string.no, (dialog, id) -> dialog.dismiss());
        return builder.create();
    }

    /**
     * Each click builds a new message handler wired to this activity's finish and cancel
     * callbacks, so results from the new runnable come back here.
     */
    private void downloadTimetable() throws InterruptedException, IOException {
        if (analytics != null) {
            analytics.logDownloadTimetableClick();
        }
        DownloadTimetableMessageHandler downloadTimetableMessageHandler = new DownloadTimetableMessageHandler(this);
        downloadTimetableMessageHandler.setOnDownloadTimetableFinishedListener(this);
        downloadTimetableMessageHandler.setOnDialogCancelListener(this);
        // Waits up to five seconds for any previous download thread and drops it before a new
        // runnable replaces the old one.
        waitForDownloadThreadEnd();
        synchronized (downloadTimetableRunnableSync) {
            this.downloadTimetableRunnable = new DownloadTimetableRunnable(this, settings, downloadTimetableMessageHandler);
        }
        downloadThread = new Thread(this.downloadTimetableRunnable);
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();
    }

    /**
     * abort() is called only on a runnable that onDownloadTimetableFinished has not yet cleared;
     * with none active this does nothing.
     */
    private void abortDownload() {
        synchronized (downloadTimetableRunnableSync) {
            if (this.downloadTimetableRunnable != null) {
                this.downloadTimetableRunnable.abort();
            }
        }
    }

    /**
     * join(5000) returns when the thread ends or after 5000 ms, whichever comes first. The logged
     * delta is therefore at most about 5000 even if the thread is still running. downloadThread is
     * cleared in finally, also when the join is interrupted, so a later call does not wait again.
     */
    private void waitForDownloadThreadEnd() throws InterruptedException {
        if (this.downloadThread != null) {
            try {
                ImbusLog.d(this, "waitForDownloadThreadEnd(): Blocks the download thread until it finishes its execution.");
                long before = System.currentTimeMillis();
                // Waits at most 5 seconds
                this.downloadThread.join(5000);
                long delta = System.currentTimeMillis() - before;
                ImbusLog.d(this, String.format("waitForDownloadThreadEnd(): Download thread successfully unblocked in %d ms", delta));
            } finally {
                this.downloadThread = null;
            }
        }
    }

    // Begin Service binding.

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        ImbusLog.d(this, "onServiceConnected()");
        // Only a SmartTimetableUpdateServiceBinder is kept; any other IBinder leaves binder null,
        // so the view shows no update in progress.
        this.binder = binder instanceof SmartTimetableUpdateServiceBinder ? (SmartTimetableUpdateServiceBinder)binder : null;
        updateView();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ImbusLog.d(this, "onServiceDisconnected()");
        if (this.binder != null) {
            this.binder = null;
        }
        // Refresh UI controls now that the service is gone
        updateView();
    }

    // End Service binding.

    // Begin downloadTimetable() handler.

    @Override
    public void onDownloadTimetableFinished(boolean isTimetableDownloaded) {
        // The runnable is cleared first, so a later pause or cancel does not abort a download that
        // has already ended.
        synchronized (this.downloadTimetableRunnableSync) {
            this.downloadTimetableRunnable = null;
        }
        // Only a successful download records the current time as the last auto-update timestamp
        // and reports the new timetable's file name to analytics.
        if (isTimetableDownloaded) {
            ImbusSharedPreferences preferences = new ImbusSharedPreferences(InformationActivity.this);
            long timestamp = System.currentTimeMillis();
            preferences.setLastAutoUpdateTimestamp(timestamp);
            ImbusLog.d(this, String.format("setLastAutoUpdateTimestamp(%d)", timestamp));

            if (analytics != null) {
                String timetableDirectory = settings.getTimetableDirectory(getResources());
                String timetableFile = new SmartTimetableFileManager(timetableDirectory).getTimetableFile();
                String timetableFileName = Path.getFileName(timetableFile);
                analytics.logTimetableUpdated(timetableFileName);
            }
        }

        updateView();
    }

    // End downloadTimetable() handler.

    // Begin onCreateDialog() handlers.

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the download dialog aborts and waits as onPause does. The dialog is dismissed
        // and the view refreshed in finally, even if waiting fails.
        try {
            ImbusLog.d(this,"onCancel(): Aborting download (if any)...");
            abortDownload();
            waitForDownloadThreadEnd();
        } catch (Exception ex) {
            ImbusLog.e(this, ex.getLocalizedMessage(), ex);
        }
        finally {
            dialogInterface.dismiss();
            updateView();
        }
    }

    // End onCreateDialog() handlers.
}
