/*
 * Base activity that records whether onDestroy has run and exposes that flag through
 * isActivityDestroyed. The flag is set before the superclass teardown runs.
 */
package net.zalsatia.imbus.application.app;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ImbusActivity extends AppCompatActivity {

    private boolean isActivityDestroyed = false;

    public boolean isActivityDestroyed() {
        return isActivityDestroyed;
    }

    @Override
    protected void onDestroy() {
        isActivityDestroyed = true;
        super.onDestroy();
    }
}
