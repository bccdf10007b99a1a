/*
 * Loop body for a worker thread: run calls onExecute and then sleeps, repeating until another
 * thread sets cancel.
 */
package net.zalsatia.imbus.application.concurrent;

public abstract class AutoRunnableBase implements Runnable {

    private volatile boolean cancel = false;

    private long sleepTime;

    public AutoRunnableBase(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    public void run() {
        while(!cancel) {
            onExecute();

            sleep(sleepTime);
        }

    }

    public void cancel() {
        cancel = true;
    }

    public boolean isCancelled() {
        return cancel;
    }

    protected boolean sleep(long milliseconds) {
        try {
            // Sleeps in 100 ms slices so that cancel is seen quickly. Any remainder below 100 ms
            // is dropped; for example, 250 sleeps 200 ms.
            for(long i = 0; i < milliseconds / 100; i++) {
                Thread.sleep(100);

                if (cancel) {
                    return true;
                }
            }
        } catch (InterruptedException e) {
            return true;
        }

        return false;
    }

    protected abstract void onExecute();
}
