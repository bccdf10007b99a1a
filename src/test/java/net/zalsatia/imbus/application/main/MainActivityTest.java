package net.zalsatia.imbus.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zalsatia.imbus.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutTimetableListsDisabledCategoriesAndOffersDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView categories = activity.findViewById(R.id.ListViewCategories);
        assertEquals(5, categories.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertFalse(categories.getAdapter().isEnabled(i));
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.confirm_first_timetable_download_message), message.getText().toString());
        View warning = activity.findViewById(R.id.linearLayoutNoTimetableWarning);
        assertEquals(View.GONE, warning.getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, warning.getVisibility());
    }
}
