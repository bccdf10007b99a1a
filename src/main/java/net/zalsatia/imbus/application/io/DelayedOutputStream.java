/*
 * Throttles writes to another output stream by sleeping after each write in proportion to the
 * number of bytes written; flush and close pass straight through.
 */
package net.zalsatia.imbus.application.io;

import java.io.IOException;
import java.io.OutputStream;

public class DelayedOutputStream extends OutputStream{
    private OutputStream outputStream;
    /**
     * Delay per byte in microseconds, because sleep splits length times delay into milliseconds
     * and nanoseconds.
     */
    private int delay;

    public DelayedOutputStream(OutputStream outputStream, int delay) {
        if (outputStream == null)
            throw new NullPointerException();
        this.outputStream = outputStream;
        this.delay = delay;
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
        sleep(1);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
        sleep(bytes.length);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        outputStream.write(bytes, off, len);
        sleep(len);
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }

    /**
     * Converts a byte count into a pause: for 100 bytes with a delay of 25, sleepTime is 2500
     * microseconds, which gives 2 ms plus 500000 ns.
     */
    private void sleep(int length) {
        long sleepTime = length * delay;
        long sleepTimeMillis = sleepTime / 1000;
        int sleepTimeNanos = (int)(sleepTime % 1000) * 1000;
        try {
            Thread.sleep(sleepTimeMillis, sleepTimeNanos);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so the write still completes and
            // the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
