/*
 * Runs one background timetable download on a low-priority worker thread and reports each stage
 * through the single binder instance. onCreate prepares the settings, analytics, web client and
 * thread, onStart starts the thread, and run does the work and calls stopSelf when it finishes.
 * The download is written to the download directory, extracted into the temporary directory and
 * then moved as a whole to the new-timetable directory, which
 * SmartTimetableUpdateManager.handleUpdate moves into the active directory. While the download
 * runs, a second monitor thread relays its progress to the binder.
 */
package net.zalsatia.imbus.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;

import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.devmode.DeveloperMode;
import net.zalsatia.imbus.application.io.DelayedFileOutputStreamFactory;
import net.zalsatia.imbus.application.io.FileOutputStreamFactory;
import net.zalsatia.imbus.application.io.OutputStreamFromFileFactory;
import net.zalsatia.imbus.application.runnable.DownloadProgressMonitorRunnable;
import net.zalsatia.smarttimetable2.io.Directory;
import net.zalsatia.smarttimetable2.io.Path;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadProgress;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadResult;
import net.zalsatia.smarttimetable2.net.SmartTimetableWebClient;
import net.zalsatia.smarttimetable2.net.SmartTimetableWebClientAbortException;
import net.zalsatia.smarttimetable2.util.ZipFileUtils;

/**
 * Downloads latest timetable.
 * WARN: NO UI ACTIONS, NEITHER BKGRND ONES, CAN'T be performed before onStart(),
 * due to the fact the service's lifecycle is as follows: onCreate()->onStart()
 */
public class SmartTimetableUpdateService extends Service implements Runnable {
    /**
     * This should ALWAYS be a single instance per Service.
     */
    private SmartTimetableUpdateServiceBinder binder = new SmartTimetableUpdateServiceBinder(this);

    /**
     * Created once in onCreate and started by onStart; run executes on it.
     */
    private Thread thread;
    private SmartTimetableWebClient webClient;
    private ImbusSettings settings;
    private ImbusAnalytics imbusAnalytics;

    /**
     * Download progress periodic reports monitoring thread.
     */
    private Thread monitorThread;

    @Override
    public IBinder onBind(Intent intent) {
        ImbusLog.d(this, "onBind()");

        // onBind() is only called once
        // NOTE, onStart() may/will be called several times
        return binder;
    }

    @Override
    public void onCreate() {
        ImbusLog.d(this, "onCreate()");
        try {
            settings = new ImbusSettings(this);
            imbusAnalytics = ImbusAnalytics.getInstance(this);

            String timetableDownloadUrl = settings.getTimetableDownloadUrl();
            String clientIdentifier = settings.getClient();

            // A positive developer-mode delay wraps the plain file stream factory in a delaying
            // one, and the web client writes the download through it; zero or less keeps the plain
            // factory.
            int timetableDownloadDelay = DeveloperMode.getTimetableDownloadDelay(this);

            OutputStreamFromFileFactory outputStreamFromFileFactory = new FileOutputStreamFactory();
            if (timetableDownloadDelay > 0) {
                outputStreamFromFileFactory = new DelayedFileOutputStreamFactory(
                        outputStreamFromFileFactory,
                        timetableDownloadDelay
                );
            }

            webClient = new SmartTimetableWebClient(
                    timetableDownloadUrl,
                    clientIdentifier,
                    outputStreamFromFileFactory
            );

            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
        } catch (Exception e) {
            ImbusLog.e(this, "onCreate()", e);
        }
    }

    /**
     * Starts on UPDATE service calls.
     *
     * @param intent
     * @param startId
     */
    @Override
    public void onStart(Intent intent, int startId) {
        ImbusLog.d(this, "onStart()");
        // onStart can be delivered several times; while the worker is still running, a repeat
        // request does not start a second download.
        if (!thread.isAlive()) {
            thread.start();
            ImbusLog.d(this, "onStart(): Service thread started");
        } else {
            ImbusLog.d(this, "onStart(): Service thread is still ALIVE.");
        }
    }

    @Override
    public void onDestroy() {
        ImbusLog.d(this, "onDestroy()");

        try {
            // Blocks until the worker thread has finished run.
            thread.join();
        } catch (InterruptedException e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
        }
    }

    @Override
    @AddTrace(name = "SmartTimetableUpdateService.run()")
    public void run() {
        Trace trace = null;
        try {
            // The trace is stopped in the outer finally, so it ends on success, failure and abort
            // alike.
            trace = imbusAnalytics.startUpdateTimetableBackgroundTrace();

            // A local Binder.transact calls onTransact on this worker thread, so the started
            // notification is posted before any file work begins.
            binder.transact(
                    SmartTimetableUpdateServiceBinder.UPDATE_STARTED,
                    Parcel.obtain(), Parcel.obtain(), 0
            );

            String timetableDirectory = settings.getTimetableDirectory();

            String downloadDirectory = settings.getDownloadDirectory();
            String timetableTempDirectory = settings.getTimetableTempDirectory();
            String timetableNewDirectory = settings.getTimetableNewDirectory();

            // Get timestamp, to automatically check if a newer version exists
            SmartTimetableFileManager fileManager = new SmartTimetableFileManager(timetableDirectory);

            String timestamp = null;
            // With the developer switch on, the timestamp stays null and is passed that way to
            // downloadLatest instead of the current timetable's name.
            boolean immediateBackgroundUpdate = DeveloperMode.isImmediateBackgroundUpdateEnabled(this);
            if (immediateBackgroundUpdate) {
                ImbusLog.d(this, "[DeveloperMode] Immediate Background Update Enabled: true");
            }
            if (!immediateBackgroundUpdate) {
                timestamp = fileManager.getTimetableTimestamp();
            }

            SmartTimetableDownloadProgress downloadProgress = new SmartTimetableDownloadProgress();
            // The download directory is created if needed and then emptied of files, so only the
            // new download is left in it.
            Directory.createDirectory(downloadDirectory, true);

            deleteAllFiles(downloadDirectory);

            DownloadProgressMonitorRunnable downloadProgressMonitorRunnable =
                    new DownloadProgressMonitorRunnable(binder, downloadProgress);

            SmartTimetableDownloadResult downloadResult = null;
            try {
                // The monitor thread starts before the download, and the finally below stops it
                // whichever way the download ends.
                monitorThread = new Thread(downloadProgressMonitorRunnable);
                monitorThread.setPriority(Thread.MIN_PRIORITY);
                monitorThread.start();

                try {
                    downloadResult = webClient.downloadLatest(downloadDirectory, timestamp, downloadProgress);
                } catch (SmartTimetableWebClientAbortException e) {
                    ImbusLog.d(this, "SmartTimetableWebClientAbortException thrown");
                    // Returning here still runs both finally blocks: the monitor is stopped,
                    // UPDATE_END is sent and the service stops, but nothing is extracted and the
                    // last auto-update time is not recorded.
                    return;
                }

                downloadProgressMonitorRunnable.update();
            } finally {
                // A last progress report is sent before abort, and the join waits at most 2000 ms,
                // so run goes on even if the monitor has not ended.
                downloadProgressMonitorRunnable.update();
                downloadProgressMonitorRunnable.abort();

                if (monitorThread != null) {
                    // Wait at most 2000 ms for the monitoring thread to finish.
                    monitorThread.join(2000);
                }
            }

            // Nothing is extracted when the result is null or reports that no file was downloaded.
            if (downloadResult != null && downloadResult.isDownloaded()) {
                File downloadedTimetableFile = downloadResult.getDownloadFile();

                try {
                    // == UPDATE_EXTRACTING
                    binder.transact(
                            SmartTimetableUpdateServiceBinder.UPDATE_EXTRACTING,
                            Parcel.obtain(), Parcel.obtain(), 0);
                } catch (RemoteException e) {
                    ImbusLog.e(this, "Binder.transact(UPDATE_END)", e);
                }

                // Cleanup data FS structure
                if (Directory.exists(timetableTempDirectory)) {
                    // Leftovers from an earlier attempt are removed, so extraction starts in an
                    // empty temporary directory and the move below has a free target.
                    Directory.delete(timetableTempDirectory, true);
                }

                if (Directory.exists(timetableNewDirectory)) {
                    Directory.delete(timetableNewDirectory, true);
                }

                Directory.createDirectory(timetableTempDirectory, true);

                // Extraction targets the temporary directory, so the new directory appears only
                // through the move below, after every file has been extracted.
                ZipFileUtils.extract(downloadedTimetableFile.getPath(), timetableTempDirectory);

                // Post-Extract
                Directory.createDirectory(Path.getDirectoryName(timetableNewDirectory), true);

                // The parent of the new directory was created just above, so the move has a place
                // to land.
                Directory.move(timetableTempDirectory, timetableNewDirectory);
            }

            ImbusSharedPreferences sp = new ImbusSharedPreferences(this);
            long timestampMillis = System.currentTimeMillis();
            // The last auto-update time is recorded after every check that completes without an
            // exception, whether or not a newer timetable was downloaded.
            sp.setLastAutoUpdateTimestamp(timestampMillis);
            ImbusLog.d(this, String.format(
                    "setLastAutoUpdateTimestamp(%d)",
                    timestampMillis
            ));
        } catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
        } finally {
            if (trace != null) {
                trace.stop();
            }

            try {
                // == UPDATE_END
                binder.transact(SmartTimetableUpdateServiceBinder.UPDATE_END
                        , Parcel.obtain(), Parcel.obtain(), 0);
            } catch (RemoteException e) {
                ImbusLog.e(this, "Binder.transact(UPDATE_END)", e);
            }

            // stopSelf runs on every path out of run, including exceptions and the abort return.
            stopSelf();
        }
    }

    /**
     * Only the direct entries of the folder are deleted; a non-empty subdirectory stays, because
     * File.delete removes only empty directories.
     */
    private static void deleteAllFiles(String folderName) {
        File dir = new File(folderName, "");

        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
