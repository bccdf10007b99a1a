/*
 * Builds a small SQLite file holding a DayCategoryPeriod table and opens it through SQLiteStorage
 * to query its period storage. It holds an enabled "DP" period for a whole day and a disabled "SO"
 * period starting at noon that day.
 */
package net.zalsatia.smarttimetable2.sqlite;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriodStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDayCategoryPeriodStorageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void periodsAreAllFoundUnlessLimitedToTheEnabledOnes() throws Exception {
        String path = new File(folder.getRoot(), "periods.db").getPath();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The columns From and To are quoted with backticks, because FROM and TO are SQL keywords.
        database.execSQL("CREATE TABLE DayCategoryPeriod (DayCategoryId TEXT, `From` TEXT, `To` TEXT, Enabled INTEGER)");
        database.execSQL("INSERT INTO DayCategoryPeriod VALUES ('DP', '2024-03-04 00:00:00', '2024-03-05 00:00:00', 1),"
                + " ('SO', '2024-03-04 12:00:00', '2024-03-05 00:00:00', 0)");
        // The setup connection is closed before SQLiteStorage opens the same file.
        database.close();
        SQLiteStorage storage = new SQLiteStorage(RuntimeEnvironment.getApplication(), path);
        storage.open();
        DayCategoryPeriodStorage periods = storage.getDayCategoryPeriods();
        DateTime noon = new DateTime(2024, 3, 4, 12, 30, 0);

        // At 12:30, restricted to the id "DP", the lookup returns the "DP" row.
        assertEquals("DP", periods.find(noon, new String[] {"DP"}, false).getDayCategoryId());
        // A one-day window from 12:30 overlaps both rows. With the last argument false both are
        // returned, and with true only the enabled row is.
        assertEquals(2, periods.findByIntersect(noon, noon.addDays(1), null, false).length);
        assertEquals(1, periods.findByIntersect(noon, noon.addDays(1), null, true).length);
        storage.close();
    }
}
