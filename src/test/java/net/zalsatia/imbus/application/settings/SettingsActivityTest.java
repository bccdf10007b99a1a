/*
 * Robolectric tests of the settings screens. The first test reads the three preferences in
 * SettingsActivity, checks their defaults, changes them through the widgets and reads them back
 * through ImbusSharedPreferences. It then shows that the changes reach other screens: MainActivity
 * starts no service with auto-update off, and NodeListActivity reports the new maximum distance
 * and opens the settings from its button. The second test checks that the older framework
 * preference activity shows the same keys and a value written beforehand.
 */
package net.zalsatia.imbus.application.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.MainPreferencesActivity;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.main.MainActivity;
import net.zalsatia.imbus.application.node.NodeListActivity;
import net.zalsatia.imbus.application.text.DistanceFormatter;
import net.zalsatia.imbus.application.testing.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheDefaultsAndTheirChangesReachTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImbusSharedPreferences preferences = new ImbusSharedPreferences(app);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment is expected to be the activity's first fragment.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        CheckBoxPreference autoUpdate = fragment.findPreference("settings_auto_update_enabled_key");
        ListPreference maxDistance = fragment.findPreference("settings_nearest_nodes_max_distance_key");
        ListPreference priority = fragment.findPreference("settings_location_request_priority_key");
        assertEquals(3, fragment.getPreferenceScreen().getPreferenceCount());
        assertTrue(autoUpdate.isChecked());
        // The list preferences hold their values as strings ("500", "102"), while
        // ImbusSharedPreferences returns them as ints.
        assertEquals("500", maxDistance.getValue());
        assertEquals("102", priority.getValue());
        assertTrue(preferences.isAutoUpdateEnabled());
        assertEquals(500, preferences.getNearestNodesMaxDistance());
        assertEquals(102, preferences.getLocationRequestPriority());

        // performClick toggles the check box and setValue stores the list value. Each change must
        // be saved at once, because the asserts that follow read through a separate
        // ImbusSharedPreferences.
        autoUpdate.performClick();
        maxDistance.setValue("1000");
        priority.setValue("100");
        assertFalse(preferences.isAutoUpdateEnabled());
        assertEquals(1000, preferences.getNearestNodesMaxDistance());
        assertEquals(100, preferences.getLocationRequestPriority());

        // with auto-update off the main screen starts no background update, even with an old timetable
        File timetable = new File(new ImbusSettings(app).getTimetableDirectory(), "20200101000000.db");
        // mkdirs is needed because the timetable directory may not exist yet in a fresh test
        // application. An empty file with a timestamp name is enough for the main screen to see a
        // timetable.
        timetable.getParentFile().mkdirs();
        timetable.createNewFile();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Null means no service start was recorded while MainActivity was set up.
        assertNull(shadowOf(app).getNextStartedService());

        // Clears the static view model factory so NodeListActivity builds its view model with this
        // test's application.
        NewProcess.forgetViewModelFactory();
        NodeListActivity nodes = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        TextView noNearestNodes = nodes.findViewById(R.id.textViewNoNearestNodes);
        // The expected text is built with the same format string and DistanceFormatter, so it
        // matches only if the nodes screen used the new value of 1000.
        assertEquals(String.format(nodes.getString(R.string.no_nearest_nodes_specified_max_distance),
                new DistanceFormatter().format(1000)), noNearestNodes.getText().toString());
        nodes.findViewById(R.id.btnNearestNodesSettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(nodes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderPreferencesScreenShowsTheSamePreferences() {
        // The value is written before the activity opens, so the screen must show "2000" rather
        // than the default "500".
        new ImbusSharedPreferences(RuntimeEnvironment.getApplication()).setNearestNodesMaxDistance(2000);
        MainPreferencesActivity activity = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();

        assertEquals(3, activity.getPreferenceScreen().getPreferenceCount());
        // These are the framework android.preference classes, because MainPreferencesActivity
        // exposes those and not the androidx ones.
        assertTrue(((android.preference.CheckBoxPreference) activity.findPreference("settings_auto_update_enabled_key")).isChecked());
        assertEquals("2000", ((android.preference.ListPreference) activity.findPreference("settings_nearest_nodes_max_distance_key")).getValue());
        assertEquals("102", ((android.preference.ListPreference) activity.findPreference("settings_location_request_priority_key")).getValue());
    }
}
