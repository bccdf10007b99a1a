/*
 * Preference screen base class that shows the action bar's up arrow when there is an action bar,
 * and closes the screen on up instead of navigating to a parent activity.
 */
package net.zalsatia.imbus.application.compat;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A {@link PreferenceActivity} with the up navigation of the other screens.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
