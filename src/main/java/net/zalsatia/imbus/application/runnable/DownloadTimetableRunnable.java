/*
 * Runs a timetable update on a worker thread. It reports the start to the handler, then downloads
 * the latest timetable into the download directory while a low-priority monitor thread posts
 * progress. It then extracts the archive into a temp directory, moves that into the new directory
 * and passes control to the update manager. The handler always gets an update-finished message. An
 * exception message follows only when the run was not aborted. abort() sets a flag and aborts the
 * web client so an in-flight download stops early.
 */
package net.zalsatia.imbus.application.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import net.zalsatia.imbus.application.DownloadTimetableMessage;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.SmartTimetableUpdateManager;
import net.zalsatia.imbus.application.devmode.DeveloperMode;
import net.zalsatia.imbus.application.io.DelayedFileOutputStreamFactory;
import net.zalsatia.imbus.application.io.FileOutputStreamFactory;
import net.zalsatia.imbus.application.io.OutputStreamFromFileFactory;
import net.zalsatia.smarttimetable2.io.Directory;
import net.zalsatia.smarttimetable2.io.Path;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadProgress;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadResult;
import net.zalsatia.smarttimetable2.net.SmartTimetableWebClient;
import net.zalsatia.smarttimetable2.net.SmartTimetableWebClientAbortException;
import net.zalsatia.smarttimetable2.util.ZipFileUtils;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadTimetableRunnable implements Runnable {
    private ImbusSettings settings;
    private SmartTimetableWebClient webClient;
    /**
     * Volatile because abort() is called on a different thread from the one executing run().
     */
    private volatile boolean abort = false;
    private Handler handler;
    private Thread monitorThread;
    private Context context;

    public DownloadTimetableRunnable(Context context, ImbusSettings settings, Handler handler) throws IOException {
        this.context = context;
        this.handler = handler;
        this.settings = settings;

        String url = this.settings.getTimetableDownloadUrl();
        String client = settings.getClient();

        // A positive developer-mode delay wraps the plain file stream factory in a delaying one,
        // while zero or less keeps plain file streams.
        int downloadTimetableDelay = DeveloperMode.getTimetableDownloadDelay(this.context);
        OutputStreamFromFileFactory outputStreamFactory = new FileOutputStreamFactory();
        if (downloadTimetableDelay > 0) {
            outputStreamFactory = new DelayedFileOutputStreamFactory(outputStreamFactory, downloadTimetableDelay);
        }
        webClient = new SmartTimetableWebClient(url, client, outputStreamFactory);
    }

    @Override
    public void run() {
        boolean updated = false;
        try {
            try {
                Message message = DownloadTimetableMessage.createUpdateStartedMessage();
                handler.sendMessage(message);

                ImbusLog.d(this, "this.downloadAndExtract() - BEGIN");
                if (downloadAndExtract()) {
                    ImbusLog.d(this, "this.downloadAndExtract() - END");
                    updated = true;
                }
            } finally {
                // Sent on every path, and before any exception message, because this inner finally
                // runs before the outer catch; updated stays false when downloadAndExtract
                // returned false or threw.
                Message message = DownloadTimetableMessage.createUpdateFinishedMessage(updated);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
            // An exception after abort() is treated as a result of the abort and is only logged,
            // not reported to the handler.
            if (!abort) {
                Message message = DownloadTimetableMessage.createExceptionMessage(e);
                handler.sendMessage(message);
            }
        }
    }

    public void abort() {
        abort = true;
        webClient.abort();
    }

    private boolean downloadAndExtract() throws IOException, XmlPullParserException, InterruptedException {

        String timetableDirectory = settings.getTimetableDirectory();
        String downloadDirectory = settings.getDownloadDirectory();
        String timetableTempDirectory = settings.getTimetableTempDirectory();
        String timetableNewDirectory = settings.getTimetableNewDirectory();

        SmartTimetableFileManager manager = new SmartTimetableFileManager(timetableDirectory);

        // Passed to downloadLatest as the currently installed timetable version.
        String currentVersion = manager.getTimetableTimestamp();

        SmartTimetableDownloadProgress progress = new SmartTimetableDownloadProgress();
        Directory.createDirectory(downloadDirectory, true);
        // File.delete does not throw on failure, so a non-empty subdirectory left in the download
        // directory stays in place.
        deleteAllFiles(downloadDirectory);

        HandlerDownloadProgressMonitorRunnable monitorRunnable = new HandlerDownloadProgressMonitorRunnable(handler, progress);
        SmartTimetableDownloadResult result = null;
        try {
            this.monitorThread = new Thread(monitorRunnable);
            this.monitorThread.setPriority(Thread.MIN_PRIORITY);
            // The monitor runs at minimum priority so polling competes as little as possible with
            // the download itself.
            this.monitorThread.start();

            Message message = DownloadTimetableMessage.createDownloadingMessage();
            handler.sendMessage(message);

            try {
                // On an abort exception the method returns false, but the finally block below
                // still runs first and stops the monitor.
                result = webClient.downloadLatest(downloadDirectory, currentVersion, progress);
            } catch (SmartTimetableWebClientAbortException e) {
                // Swallow as this is not a real error.
                return false;
            }
        } finally {
            // Send the final progress and stop the monitor before continuing.
            monitorRunnable.update();
            // The flag lets the monitor exit after its current sleep of up to 200 ms; join waits
            // at most 2 s, and a monitor still running after that is left behind rather than
            // blocking this thread.
            monitorRunnable.abort();
            if (this.monitorThread != null) {
                this.monitorThread.join(2000);
            }
        }

        // Checked after the download so that an abort which did not make the client throw still
        // skips extraction.
        if (abort) {
            return false;
        }

        // With a null result or one that reports nothing downloaded, extraction is skipped but the
        // method still returns true, so run() reports updated as true.
        if (result != null && result.isDownloaded()) {
            File updateFile = result.getDownloadFile();

            Message extractingMessage = DownloadTimetableMessage.createExtractingMessage();
            handler.sendMessage(extractingMessage);
            // Leftover temp and new directories from an earlier run are removed so extraction and
            // the move start from absent targets.
            if (Directory.exists(timetableTempDirectory)) {
                Directory.delete(timetableTempDirectory, true);
            }
            if (Directory.exists(timetableNewDirectory)) {
                Directory.delete(timetableNewDirectory, true);
            }
            Directory.createDirectory(timetableTempDirectory, true);
            // Extracting into a temp directory and moving it only after extraction completes means
            // a failed extraction leaves the new directory absent, not half-filled.
            ZipFileUtils.extract(updateFile.getPath(), timetableTempDirectory);
            // The parent of the new directory must exist before the temp directory can be moved
            // under it.
            Directory.createDirectory(Path.getDirectoryName(timetableNewDirectory), true);
            Directory.move(timetableTempDirectory, timetableNewDirectory);
            SmartTimetableUpdateManager smartTimetableUpdateManager = new SmartTimetableUpdateManager(settings);
            smartTimetableUpdateManager.handleUpdate();
        }

        return true;
    }


    /**
     * listFiles returns null when the path is not a readable directory, and then nothing is
     * deleted; results of each delete are ignored.
     */
    private static void deleteAllFiles(String directoryName) {
        File directory = new File(directoryName, "");
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
