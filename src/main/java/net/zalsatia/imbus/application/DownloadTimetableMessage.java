/*
 * Builds android.os.Message objects for the stages of a timetable update, keyed by the what codes
 * below. The progress message carries the position in arg1 and the file size in arg2, the finished
 * message carries updated as arg1 (1 or 0), and the exception message carries the exception in
 * obj. Messages come from the shared Message pool with no target, which is set when they are sent
 * through a Handler.
 */
package net.zalsatia.imbus.application;

import android.os.Message;

/**
 * Creates the messages a timetable download sends to {@link DownloadTimetableMessageHandler}.
 */
public final class DownloadTimetableMessage {

    public static final int UPDATE_STARTED = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOAD_PROGRESS = 3;
    public static final int EXTRACTING = 4;
    public static final int UPDATE_FINISHED = 5;
    public static final int EXCEPTION = 6;

    private DownloadTimetableMessage() {
    }

    public static Message createUpdateStartedMessage() {
        return Message.obtain(null, UPDATE_STARTED);
    }

    public static Message createDownloadingMessage() {
        return Message.obtain(null, DOWNLOADING);
    }

    public static Message createUpdateDownloadProgressMessage(int position, int fileSize) {
        return Message.obtain(null, DOWNLOAD_PROGRESS, position, fileSize);
    }

    public static Message createExtractingMessage() {
        return Message.obtain(null, EXTRACTING);
    }

    public static Message createUpdateFinishedMessage(boolean updated) {
        return Message.obtain(null, UPDATE_FINISHED, updated ? 1 : 0, 0);
    }

    public static Message createExceptionMessage(Exception exception) {
        return Message.obtain(null, EXCEPTION, exception);
    }
}
