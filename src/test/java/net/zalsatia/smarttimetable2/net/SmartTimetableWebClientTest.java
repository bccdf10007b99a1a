/*
 * Tests SmartTimetableWebClient.handleResponse on a fake connection that reports a zip content
 * type. Whether the Content-Disposition header is missing or just "attachment" with no file name,
 * the result is not downloaded. The fake never opens a socket, so no server runs here.
 */
package net.zalsatia.smarttimetable2.net;

import static org.junit.Assert.assertFalse;

import net.zalsatia.imbus.application.io.FileOutputStreamFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartTimetableWebClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipReplyWithoutAnAttachmentFileNameIsNotDownloaded() throws IOException, SmartTimetableWebClientAbortException {
        SmartTimetableWebClient client = new SmartTimetableWebClient("http://localhost:8090/timetable", "test", new FileOutputStreamFactory());
        for (String disposition : new String[] {null, "attachment"}) {
            // The temporary folder is the download directory. The assert message names the
            // disposition tried and prints "null" for the missing header.
            assertFalse(disposition, client.handleResponse(zipReply(disposition), folder.getRoot().getPath(), null).isDownloaded());
        }
    }

    /**
     * Overrides only what handleResponse needs plus the abstract members. connect and disconnect
     * do nothing, and every header except Content-Disposition reads as null.
     */
    private static HttpURLConnection zipReply(String disposition) throws IOException {
        return new HttpURLConnection(new URL("http://localhost:8090/timetable")) {
            @Override
            public String getContentType() {
                return "application/zip";
            }

            @Override
            public String getHeaderField(String name) {
                return "Content-Disposition".equals(name) ? disposition : null;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
