/*
 * Android service that runs the departure update loop on its own minimum-priority thread and gives
 * bound clients a binder to steer it. onCreate builds the storage, the runnable and the binder. If
 * any of these steps throws, the binder stays null, so onStartCommand starts no thread and onBind
 * returns null. onDestroy asks the loop to abort and blocks until the thread ends, which can take
 * one sleep slice plus any pass in progress.
 */
package net.zalsatia.imbus.application.direction;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.util.SQLiteStorageUtility;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

public class AutoUpdateDepartureService extends Service {

    private AutoUpdateDepartureRunnable autoUpdateDepartureRunnable;

    private AutoUpdateDepartureBinder binder;

    private Thread autoUpdateThread;

    @Override
    public void onCreate() {
        ImbusLog.d(this, "onCreate()");

        super.onCreate();

        // A no-argument Handler binds to the looper of the calling thread, which is the main
        // thread for a service's onCreate, so the worker's posts run there.
        Handler uiHandler = new Handler();

        try {
            SQLiteStorage storage = SQLiteStorageUtility.create(this);
            // The adapter map starts null, so the loop does no adapter work until a client
            // supplies a map through the binder.
            autoUpdateDepartureRunnable = new AutoUpdateDepartureRunnable(this, storage, null, uiHandler);
            binder = new AutoUpdateDepartureBinder(autoUpdateDepartureRunnable);

        } catch(Exception e) {
            ImbusLog.e(this, "onCreate() exception", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ImbusLog.d(this, "onStartCommand()");

        // A thread is started only when setup in onCreate succeeded.
        if(binder != null) {
            autoUpdateThread = new Thread(autoUpdateDepartureRunnable);
            autoUpdateThread.setPriority(Thread.MIN_PRIORITY);
            autoUpdateThread.start();

            ImbusLog.d(this, String.format(
                    "AutoUpdateDeparture thread is started. Current thread state: %s",
                    autoUpdateThread.getState().toString()
            ));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ImbusLog.d(this, "onDestroy()");

        if (autoUpdateDepartureRunnable != null) {
            autoUpdateDepartureRunnable.abort();
        }

        // join waits for the loop to see the abort flag and close its storage before the service
        // finishes tearing down.
        if (autoUpdateThread != null) {
            try {
                autoUpdateThread.join();

            } catch (InterruptedException e) {
                ImbusLog.e(this, "onDestroy() exception", e);
            }
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        ImbusLog.d(this, "onBind()");

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ImbusLog.d(this, "onUnbind()");

        return super.onUnbind(intent);
    }
}
