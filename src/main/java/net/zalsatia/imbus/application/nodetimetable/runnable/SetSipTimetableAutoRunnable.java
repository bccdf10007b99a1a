/*
 * Repeatedly fetches a SIP response with the web client, renders it to HTML with the template
 * processor, and passes the result to the update runnable, which it posts on the handler. The
 * interval goes to AutoRunnableBase; each onExecute call does one fetch and one post.
 */
package net.zalsatia.imbus.application.nodetimetable.runnable;

import android.os.Handler;

import java.io.IOException;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.concurrent.AutoRunnableBase;
import net.zalsatia.imbus.application.nodetimetable.SipTimetableResult;
import net.zalsatia.smarttimetable2.net.model.IHtmlWebClient;
import net.zalsatia.smarttimetable2.sip.SipHtmlTemplateProcessor;

public class SetSipTimetableAutoRunnable extends AutoRunnableBase {
    private IHtmlWebClient webClient;
    private SipHtmlTemplateProcessor sipHtmlTemplateProcessor;
    private Handler handler;
    private UpdateTimetableRowSipRunnable updateTimetableRowSipRunnable;

    public SetSipTimetableAutoRunnable(SipHtmlTemplateProcessor sipHtmlTemplateProcessor, long interval, IHtmlWebClient webClient, Handler handler,
                                       UpdateTimetableRowSipRunnable updateTimetableRowSipRunnable)
            throws IOException {
        super(interval);

        // Only the template processor is checked; a null handler means results are stored on the
        // update runnable but never posted.
        if (sipHtmlTemplateProcessor == null)
            throw new NullPointerException("sipHtmlTemplateProcessor 'context' must not be null.");

        this.sipHtmlTemplateProcessor = sipHtmlTemplateProcessor;
        this.webClient = webClient;
        this.handler = handler;
        this.updateTimetableRowSipRunnable = updateTimetableRowSipRunnable;
    }

    @Override
    protected void onExecute() {
        ImbusLog.d(this, "SetSipTimetableAutoRunnable.onExecute()");

        try {
            // Success stores (html, null); an exception from either the fetch or the evaluation
            // stores (null, exception), which the adapter shows as its error panel.
            String response = webClient.getStringResponse();
            String html = sipHtmlTemplateProcessor.evaluate(response);

            updateTimetableRowSipRunnable.setObject(new SipTimetableResult(html, null));
        } catch (Exception ex) {
            updateTimetableRowSipRunnable.setObject(new SipTimetableResult(null, ex));
        }
        finally {
            // Posting in finally updates the row after both success and failure; the same update
            // runnable is reused, so each fetch overwrites the last result.
            if (handler != null) {
                handler.post(updateTimetableRowSipRunnable);
            }
        }
    }
}
