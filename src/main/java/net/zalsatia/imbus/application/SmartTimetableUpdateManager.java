package net.zalsatia.imbus.application;

import net.zalsatia.smarttimetable2.io.Directory;

/**
 * Manages timetable UPDATES.
 */
public class SmartTimetableUpdateManager {
    /**
     * Directory where active timetable files are located.
     */
    private String timetableDirectory;
    /**
     * Directory, where previous version of the timetable is temporarily saved.
     * This directory content should be replaced with {@link #timetableDirectory},
     * then the directory should be deleted.
     */
    private String timetableOldDirectory;
    /**
     * Directory, where downloaded, extracted and moved.
     * The destination is {@link #timetableDirectory}.
     */
    private String timetableNewDirectory;
    /**
     * Temporary directory for zip file extracion.
     */
    private String timetableTempDirectory;

    /**
     * Constructs {@link SmartTimetableUpdateManager} with the
     * generic paths.
     * @param timetableDirectory
     * @param timetableNewDirectory
     * @param timetableOldDirectory
     * @param timetableTempDirectory
     */
    public SmartTimetableUpdateManager(
            String timetableDirectory,
            String timetableNewDirectory,
            String timetableOldDirectory,
            String timetableTempDirectory
    ) {
        this.timetableDirectory = timetableDirectory;
        this.timetableNewDirectory = timetableNewDirectory;
        this.timetableOldDirectory = timetableOldDirectory;
        this.timetableTempDirectory = timetableTempDirectory;
    }

    /**
     * Initializes {@link SmartTimetableUpdateManager} from
     * {@link ImbusSettings}.
     * @param imbusSettings
     */
    public SmartTimetableUpdateManager(ImbusSettings imbusSettings) {
        this.timetableDirectory = imbusSettings.getTimetableDirectory();
        this.timetableNewDirectory = imbusSettings.getTimetableNewDirectory();
        this.timetableOldDirectory = imbusSettings.getTimetableOldDirectory();
        this.timetableTempDirectory = imbusSettings.getTimetableTempDirectory();
    }

    /**
     * Handles the timetable updates.
     * @return true if only the active timetable directory is left in place.
     */
    public boolean handleUpdate() {
        // A leftover extraction directory from an interrupted download is discarded here; it is
        // never installed as the timetable.
        if (Directory.exists(timetableTempDirectory)) {
            Directory.delete(timetableTempDirectory, true);
        }

        // Each pass performs at most one step. Four passes are enough for the longest path, from
        // all three present: 7 deletes old, giving 6; 6 moves the active directory to old, giving
        // 3; 3 installs new and drops old, giving 4; 4 returns true.
        int attempt = 0;
        while (attempt < 4) {
            // Bit mask of what exists: active = 4, new = 2, old = 1. For example, active and new
            // present without old gives 6.
            int existingDirectories = (Directory.exists(timetableDirectory) ? 1 : 0) * 4
                    + (Directory.exists(timetableNewDirectory) ? 1 : 0) * 2
                    + (Directory.exists(timetableOldDirectory) ? 1 : 0);

            switch (existingDirectories) {
                case 0:
                    // Nothing exists, so there is no timetable to keep or restore.
                    return false;
                case 1:
                    // Only the backup survives, so it is restored as the active timetable.
                    Directory.move(timetableOldDirectory, timetableDirectory);
                    break;
                case 2:
                    Directory.move(timetableNewDirectory, timetableDirectory);
                    break;
                case 3:
                    // A new version is waiting and the active one was already moved aside, so the
                    // new one is installed and the backup dropped.
                    Directory.move(timetableNewDirectory, timetableDirectory);
                    Directory.delete(timetableOldDirectory, true);
                    break;
                case 4:
                    return true;
                case 5:
                    // Once an active timetable exists, the backup is no longer needed.
                    Directory.delete(timetableOldDirectory, true);
                    break;
                case 6:
                    // The active timetable is backed up before the new one is moved in. A stop
                    // between the two moves leaves state 3, which a later call finishes.
                    Directory.move(timetableDirectory, timetableOldDirectory);
                    break;
                case 7:
                    // Old is cleared first so that the next pass (state 6) can move the active
                    // directory into its place.
                    Directory.delete(timetableOldDirectory, true);
                    break;
                default:
                    break;
            }

            attempt++;
        }

        // Reached only when state 4 is not reached within four passes.
        return false;
    }

    public void deleteDirectories() {
        Directory.delete(timetableDirectory, true);
        Directory.delete(timetableNewDirectory, true);
        Directory.delete(timetableOldDirectory, true);
        Directory.delete(timetableTempDirectory, true);
    }

    public String getTimetableDirectory() {
        return timetableDirectory;
    }

    public void setTimetableDirectory(String timetableDirectory) {
        this.timetableDirectory = timetableDirectory;
    }

    public String getTimetableNewDirectory() {
        return timetableNewDirectory;
    }

    public void setTimetableNewDirectory(String timetableNewDirectory) {
        this.timetableNewDirectory = timetableNewDirectory;
    }

    public String getTimetableOldDirectory() {
        return timetableOldDirectory;
    }

    public void setTimetableOldDirectory(String timetableOldDirectory) {
        this.timetableOldDirectory = timetableOldDirectory;
    }

    public String getTimetableTempDirectory() {
        return timetableTempDirectory;
    }

    public void setTimetableTempDirectory(String timetableTempDirectory) {
        this.timetableTempDirectory = timetableTempDirectory;
    }
}
