/*
 * Activity that, on creation, runs the base setup first and then builds its settings screen from
 * the main_preferences XML resource.
 */
package net.zalsatia.imbus.application;

import android.os.Bundle;

import net.zalsatia.imbus.application.compat.AppCompatPreferenceActivity;

public class MainPreferencesActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preferences);
    }
}
