/*
 * Finds the timetable database in one directory and derives a timestamp from its file name, whose
 * base is expected to be fourteen digits: year, month, day, hour, minute, second. Each query
 * method looks the file up again through getTimetableFile, so each reflects the directory as it is
 * at call time.
 */
package net.zalsatia.imbus.application;

import java.io.File;

import net.zalsatia.smarttimetable2.io.BasicFileFilter;
import net.zalsatia.smarttimetable2.io.Path;
import net.zalsatia.smarttimetable2.model.DateTime;

/**
 * Manages app-specific Smart Timetable file operations such as UPDATES, etc.
 */
public class SmartTimetableFileManager {
    private String timetableDirectory;

    public SmartTimetableFileManager(String timetableDirectory) {
        this.timetableDirectory = timetableDirectory;
    }

    public String getTimetableFile() {
        String timetableFile = null;

        File directoryFile = new File(timetableDirectory);
        if (directoryFile.exists()) {
            // Only the first listed match is used; a null listing, which listFiles returns on an
            // I/O error, is treated like an empty directory.
            File[] files = directoryFile.listFiles(new BasicFileFilter(".db"));
            if (files != null && files.length > 0) {
                timetableFile = files[0].getPath();
            }
        }

        return timetableFile;
    }

    public boolean isTimetableAvailable() {
        return getTimetableFile() != null;
    }

    public DateTime getTimetableDateTime() {
        DateTime result = null;

        String timetableFile = getTimetableFile();
        // Validating first keeps the fixed substring offsets below within the name and on digits.
        if (timetableFile != null && isTimetableFileNameValid(timetableFile)) {
            String timetableTimestamp = Path.getFileNameWithoutExtension(timetableFile);

            try {
                // Four digits are at most 9999 and two digits at most 99, so these short and byte
                // parses cannot overflow once the name has passed validation.
                short year = Short.parseShort(timetableTimestamp.substring(0, 4));
                byte month = Byte.parseByte(timetableTimestamp.substring(4, 6));
                byte day = Byte.parseByte(timetableTimestamp.substring(6, 8));
                byte hour = Byte.parseByte(timetableTimestamp.substring(8, 10));
                byte minute = Byte.parseByte(timetableTimestamp.substring(10, 12));
                byte second = Byte.parseByte(timetableTimestamp.substring(12, 14));

                result = new DateTime(year, month, day, hour, minute, second);
            } catch (Exception e) {
                // Any failure, including one from the DateTime constructor, is logged and the
                // result stays null.
                ImbusLog.e(this, e.getLocalizedMessage(), e);
            }
        }

        return result;
    }

    public String getTimetableTimestamp() {
        String timestamp = null;

        String timetableFile = getTimetableFile();
        if (timetableFile != null) {
            // The base name is returned here without the fourteen-digit check.
            timestamp = Path.getFileNameWithoutExtension(timetableFile);
        }

        return timestamp;
    }

    private static boolean isTimetableFileNameValid(String timetableFile) {
        String timetableTimestamp = Path.getFileNameWithoutExtension(timetableFile);

        // A 13-character name, or one containing any non-digit, is rejected.
        if (14 != timetableTimestamp.length()) {
            return false;
        }

        for (int i = 0; i < timetableTimestamp.length(); i++) {
            char c = timetableTimestamp.charAt(i);
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        return true;
    }
}
