/*
 * Does one SIP fetch in run(): it gets the response, renders it to HTML, stores the result or the
 * exception on the update runnable, and posts that runnable on the handler. Each run is timed as a
 * Firebase Performance trace.
 */
package net.zalsatia.imbus.application.nodetimetable.runnable;

import android.os.Handler;

import com.google.firebase.perf.metrics.AddTrace;

import java.io.IOException;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.nodetimetable.SipTimetableResult;
import net.zalsatia.smarttimetable2.net.model.IHtmlWebClient;
import net.zalsatia.smarttimetable2.sip.SipHtmlTemplateProcessor;

public class SetSipTimetableRunnable implements Runnable {
    private IHtmlWebClient webClient;
    private SipHtmlTemplateProcessor sipHtmlTemplateProcessor;
    private Handler handler;
    private UpdateTimetableRowSipRunnable updateTimetableRowSipRunnable;

    public SetSipTimetableRunnable(SipHtmlTemplateProcessor sipHtmlTemplateProcessor, IHtmlWebClient webClient, Handler handler,
                                   UpdateTimetableRowSipRunnable updateTimetableRowSipRunnable)
            throws IOException {

        // The web client, handler and update runnable are not checked; a null handler just means
        // nothing is posted.
        if (sipHtmlTemplateProcessor == null)
            throw new NullPointerException("sipHtmlTemplateProcessor 'context' must not be null.");

        this.sipHtmlTemplateProcessor = sipHtmlTemplateProcessor;
        this.webClient = webClient;
        this.handler = handler;
        this.updateTimetableRowSipRunnable = updateTimetableRowSipRunnable;
    }

    /**
     * The trace name groups every call of run() under one metric.
     */
    @AddTrace(name = "SetSipTimetableRunnable.run()")
    @Override
    public void run() {
        ImbusLog.d(this, "SetSipTimetableRunnable.onExecute()");

        try {
            // Any exception from the fetch or the evaluation becomes a (null, exception) result
            // instead of escaping run().
            String response = webClient.getStringResponse();
            String html = sipHtmlTemplateProcessor.evaluate(response);

            updateTimetableRowSipRunnable.setObject(new SipTimetableResult(html, null));
        } catch (Exception ex) {
            updateTimetableRowSipRunnable.setObject(new SipTimetableResult(null, ex));
        }
        finally {
            // The post happens in finally, so the row leaves its loading state whether the fetch
            // worked or not.
            if (handler != null) {
                handler.post(updateTimetableRowSipRunnable);
            }
        }
    }
}
