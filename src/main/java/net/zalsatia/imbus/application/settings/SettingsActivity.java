/*
 * Hosts the settings fragment with an up arrow and a title in the action bar, and closes on up.
 */
package net.zalsatia.imbus.application.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the application settings ({@link SettingsFragment}).
 */
public class SettingsActivity extends AppCompatActivity {

    public static void startActivity(Context context) {
        if (context == null) {
            // Rejects a null context up front with a message naming the argument.
            throw new NullPointerException("Argument 'context' must be non-null.");
        }
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setDisplayOptions with one argument replaces every display option, so only the up
            // arrow and the title remain.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
