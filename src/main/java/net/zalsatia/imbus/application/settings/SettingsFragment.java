/*
 * Settings screen that inflates its preference hierarchy from the main_preferences XML resource,
 * rooted at the key the framework passes in, or the whole hierarchy when that key is null.
 */
package net.zalsatia.imbus.application.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import net.zalsatia.imbus.application.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.main_preferences, s);
    }
}
