/*
 * Opens the timetable database. It reads the timetable directory from the app settings, asks the
 * file manager for the timetable file in that directory and builds an SQLiteStorage on that file
 * with the given context. The declared XmlPullParserException goes to the caller.
 */
package net.zalsatia.imbus.application.util;

import android.content.ContextWrapper;

import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

import org.xmlpull.v1.XmlPullParserException;

public class SQLiteStorageUtility {

    public static SQLiteStorage create(ContextWrapper context) throws XmlPullParserException {
        ImbusSettings settings = new ImbusSettings(context);
        String timetableDirectory = settings.getTimetableDirectory();
        SmartTimetableFileManager fileManager = new SmartTimetableFileManager(timetableDirectory);
        String dataFile = fileManager.getTimetableFile();
        return new SQLiteStorage(context, dataFile);
    }
}
