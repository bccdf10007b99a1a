/*
 * Runs the local timetable and SIP server as a child process held in the static `process`, and
 * downloads from it. rule() wraps start and stop as a class rule. start launches the server script
 * with a TZ matching the JVM's default zone, polls the port until it accepts a connection, and
 * kills the process on failure. installTimetable and servedTimestamp request the latest timetable
 * over HTTP, so they need a running server. start and stop are synchronized, so concurrent callers
 * share one process.
 */
package net.zalsatia.imbus.application.testing;

import android.content.Context;

import net.zalsatia.imbus.application.ImbusSettings;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Starts and stops the stand-in timetable and SIP server (stubs/timetable-server) on localhost:8090. */
public final class StandInServer {

    public static final int PORT = 8090;

    /**
     * Null while no server runs. A second start() while it is set returns at once and reuses the
     * running process.
     */
    private static Process process;

    private StandInServer() {
    }

    /** Starts the server before a test class and stops it after. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (InterruptedException e) {
                    // after() cannot throw InterruptedException, so the interrupt flag is restored
                    // instead of being lost.
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    public static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        // The offset includes daylight saving at this instant. For example, an offset of 210 gives
        // TZ "IMB-03:30", -300 gives "IMB+05:00", and 0 gives "IMB+00:00".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/timetable-server/server.py", "--port", Integer.toString(PORT));
        // POSIX TZ gives the offset to add to local time to get UTC.
        builder.environment().put("TZ", String.format("IMB%s%02d:%02d", offsetMinutes > 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60));
        // Merges stderr into stdout and appends both to the log file, so a startup failure can be
        // read after the run.
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log")));
        process = builder.start();
        // Polls for up to 20 s. Each try opens a TCP connection and closes it at once, and the
        // first success returns.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                // If the process has already exited, the method gives up without waiting out the
                // deadline. stop() clears `process`, so a later start() launches a new process.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    stop();
                    throw new IllegalStateException("The stand-in server did not start, see target/stand-in-server.log", e);
                }
                Thread.sleep(100);
            }
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            // waitFor makes sure the process has ended before `process` is cleared and a new start
            // is allowed.
            process.waitFor();
            process = null;
        }
    }

    /** Downloads the served timetable and installs it as the app's timetable under the given timestamp. */
    public static File installTimetable(Context context, String timestamp) throws IOException {
        File directory = new File(new ImbusSettings(context).getTimetableDirectory());
        directory.mkdirs();
        // The file is named "<timestamp>.db" in the app's timetable directory. FileOutputStream
        // replaces any file of that name.
        File file = new File(directory, timestamp + ".db");
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + PORT + "/timetable?mode=latest").openConnection();
        try (ZipInputStream zip = new ZipInputStream(connection.getInputStream());
             FileOutputStream out = new FileOutputStream(file)) {
            // getNextEntry moves the stream to the first entry's data. transferTo then copies only
            // that entry, because reads end at the entry's end.
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                throw new IOException("The served timetable is empty");
            }
            zip.transferTo(out);
        } finally {
            // Runs even when the empty-archive IOException is thrown.
            connection.disconnect();
        }
        return file;
    }

    /** The timestamp (file name) of the timetable the server serves. */
    public static String servedTimestamp() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + PORT + "/timetable?mode=latest").openConnection();
        try {
            String disposition = connection.getHeaderField("Content-Disposition");
            // Takes the text after "filename=" and removes ".zip". For example, "attachment;
            // filename=X.zip" yields "X".
            return disposition.substring(disposition.indexOf("filename=") + "filename=".length()).replace(".zip", "");
        } finally {
            connection.disconnect();
        }
    }
}
