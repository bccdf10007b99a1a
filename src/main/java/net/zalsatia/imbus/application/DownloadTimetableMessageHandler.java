/*
 * Turns download-stage messages into a single progress dialog on the activity's main looper, so
 * senders on any thread can post to it. The start, downloading, progress and extracting messages
 * create the dialog on first use and afterwards only change its text. The finished and exception
 * messages dismiss it, then report to the listener or show an error dialog. The cancel listener is
 * read only when the dialog is created, so it must be set before the first progress message.
 */
package net.zalsatia.imbus.application;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import net.zalsatia.imbus.application.app.ImbusActivity;
import net.zalsatia.imbus.application.util.AlertDialogUtil;
import net.zalsatia.smarttimetable2.util.HumanReadableSizeFormat;

/**
 * Shows the progress of a timetable download (sent by {@link net.zalsatia.imbus.application.runnable.DownloadTimetableRunnable})
 * in a cancelable progress dialog on the UI thread and reports its outcome. Once the activity is destroyed,
 * its messages touch no dialog.
 */
public class DownloadTimetableMessageHandler extends Handler {

    /**
     * Receives true when the finished message carried a non-zero arg1.
     */
    public interface OnDownloadTimetableFinishedListener {
        void onDownloadTimetableFinished(boolean isTimetableDownloaded);
    }

    private ImbusActivity activity;
    private ProgressDialog progressDialog;
    private OnDownloadTimetableFinishedListener onDownloadTimetableFinishedListener;
    private DialogInterface.OnCancelListener onDialogCancelListener;
    private HumanReadableSizeFormat sizeFormat = new HumanReadableSizeFormat();

    public DownloadTimetableMessageHandler(ImbusActivity activity) {
        // Binding to the main looper makes handleMessage run on the UI thread, where the dialog
        // may be touched.
        super(activity.getMainLooper());
        this.activity = activity;
    }

    public void setOnDownloadTimetableFinishedListener(OnDownloadTimetableFinishedListener listener) {
        this.onDownloadTimetableFinishedListener = listener;
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener listener) {
        this.onDialogCancelListener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DownloadTimetableMessage.UPDATE_STARTED:
                showProgress(activity.getString(R.string.checking_latest_timetable_out));
                break;
            case DownloadTimetableMessage.DOWNLOADING:
                showProgress(activity.getString(R.string.downloading_latest_timetable));
                break;
            case DownloadTimetableMessage.DOWNLOAD_PROGRESS:
                // Skips a progress message whose position and size are both zero, keeping the
                // previous text instead of showing two zero sizes.
                if (message.arg1 > 0 || message.arg2 > 0) {
                    showProgress(String.format("%s %s/%s", activity.getString(R.string.downloading_latest_timetable),
                            sizeFormat.format(message.arg1), sizeFormat.format(message.arg2)));
                }
                break;
            case DownloadTimetableMessage.EXTRACTING:
                showProgress(activity.getString(R.string.saving_latest_timetable));
                break;
            case DownloadTimetableMessage.UPDATE_FINISHED:
                dismissProgress();
                if (onDownloadTimetableFinishedListener != null) {
                    // Called even after the activity is destroyed, since only the dialog calls
                    // check the activity state.
                    onDownloadTimetableFinishedListener.onDownloadTimetableFinished(message.arg1 != 0);
                }
                break;
            case DownloadTimetableMessage.EXCEPTION:
                dismissProgress();
                Exception exception = (Exception) message.obj;
                if (!activity.isActivityDestroyed()) {
                    // Like the progress calls, the error dialog is skipped once the activity is
                    // destroyed, and the exception is then dropped.
                    AlertDialogUtil.showDialog(activity, activity.getString(R.string.error_title), exception.getLocalizedMessage());
                }
                break;
            default:
                super.handleMessage(message);
        }
    }

    private void showProgress(String text) {
        if (activity.isActivityDestroyed()) {
            return;
        }
        // Builds the dialog once: indeterminate, cancelable by the back key but not by touches
        // outside it, and showing the first text. Later calls reuse it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(onDialogCancelListener);
            progressDialog.setMessage(text);
            progressDialog.show();
        } else {
            progressDialog.setMessage(text);
        }
    }

    private void dismissProgress() {
        // The field is cleared after dismissing, so the next start message builds a fresh dialog
        // with the current cancel listener.
        if (progressDialog != null && !activity.isActivityDestroyed()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
