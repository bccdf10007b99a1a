/*
 * Tests, on a temporary folder, how SmartTimetableUpdateManager restores the timetable directories
 * after an interrupted swap. They also test how SmartTimetableFileManager takes the timestamp and
 * date-time from the timetable file name alone.
 */
package net.zalsatia.imbus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

/** The rules of the timetable files: recovering an interrupted swap, and the timestamp in the file name. */
public class SmartTimetableFilesTest {

    /**
     * A new empty folder for each test, so no directories carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void handleUpdateRecoversFromAnInterruptedSwap() throws IOException {
        // the update stopped after the active timetable was moved aside: it is put back
        SmartTimetableUpdateManager manager = manager();
        timetable("timetable.old", "20240101000000");
        // There is no active timetable directory yet. Only the moved-aside copy and the temporary
        // copy exist.
        timetable("timetable.tmp", "20250101000000");
        assertTrue(manager.handleUpdate());
        assertTrue(new File(folder.getRoot(), "timetable/20240101000000.db").exists());
        // Recovery also discards the temporary copy.
        assertFalse(new File(folder.getRoot(), "timetable.tmp").exists());

        // the update stopped before the old timetable was deleted: it is deleted
        timetable("timetable.old", "20230101000000");
        // The active directory now exists, so the old copy is the only leftover. handleUpdate
        // still reports that it acted.
        assertTrue(manager.handleUpdate());
        assertFalse(new File(folder.getRoot(), "timetable.old").exists());
        assertTrue(new File(folder.getRoot(), "timetable/20240101000000.db").exists());

        manager.deleteDirectories();
        // With every directory deleted there is nothing to recover, so handleUpdate returns false.
        assertFalse(manager.handleUpdate());
    }

    @Test
    public void timetableDateIsReadFromTheFileNameOnly() throws IOException {
        timetable("timetable", "20240305123000");
        SmartTimetableFileManager files = new SmartTimetableFileManager(new File(folder.getRoot(), "timetable").getPath());
        // The timestamp is the .db file name without its extension. The readme.txt file next to it
        // is ignored.
        assertEquals("20240305123000", files.getTimetableTimestamp());
        assertEquals("2024-03-05", files.getTimetableDateTime().toString("yyyy-MM-dd"));
        // The time part of the timestamp is read too. For "20240305123000" the hour is 12.
        assertEquals(12, files.getTimetableDateTime().getHour());

        // A file named "timetable.db" still counts as a timetable, but its name is not a
        // timestamp, so no date-time can be read from it.
        timetable("other", "timetable");
        SmartTimetableFileManager other = new SmartTimetableFileManager(new File(folder.getRoot(), "other").getPath());
        assertTrue(other.isTimetableAvailable());
        assertNull(other.getTimetableDateTime());
        // A directory that does not exist means no timetable and no date-time, with no exception
        // thrown.
        SmartTimetableFileManager none = new SmartTimetableFileManager(new File(folder.getRoot(), "none").getPath());
        assertFalse(none.isTimetableAvailable());
        assertNull(none.getTimetableDateTime());
    }

    /**
     * The four paths are, in order, the active, new, old and temporary timetable directories, all
     * inside the temporary folder.
     */
    private SmartTimetableUpdateManager manager() {
        File root = folder.getRoot();
        return new SmartTimetableUpdateManager(new File(root, "timetable").getPath(), new File(root, "timetable.new").getPath(),
                new File(root, "timetable.old").getPath(), new File(root, "timetable.tmp").getPath());
    }

    /**
     * Creates the directory holding <name>.db and a readme.txt, so the code under test has to pick
     * out the .db file. createNewFile is asserted because it fails when a file with that name
     * already exists.
     */
    private void timetable(String directory, String name) throws IOException {
        File dir = new File(folder.getRoot(), directory);
        dir.mkdirs();
        assertTrue(new File(dir, name + ".db").createNewFile());
        assertTrue(new File(dir, "readme.txt").createNewFile());
    }
}
