/*
 * Tests ZipFileUtils.extract with one-entry archives made by zip(). A plain entry name and a
 * nested one land under the target directory, the nested one with its subdirectory. An entry named
 * "../evil.db" makes extract throw an IOException, and no file is written outside the target.
 */
package net.zalsatia.smarttimetable2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsIntoTheTargetDirectoryAndRejectsEntriesLeavingIt() throws IOException {
        // The target sits inside the temporary folder, so "../evil.db" would resolve to the folder
        // root, which is where the check looks.
        File target = folder.newFolder("timetable.tmp");
        ZipFileUtils.extract(zip("good.zip", "20240305123000.db").getPath(), target.getPath());
        assertTrue(new File(target, "20240305123000.db").exists());
        ZipFileUtils.extract(zip("nested.zip", "data/20240305123000.db").getPath(), target.getPath());
        assertTrue(new File(target, "data/20240305123000.db").exists());

        try {
            ZipFileUtils.extract(zip("evil.zip", "../evil.db").getPath(), target.getPath());
            fail("an entry outside the target directory is extracted");
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "evil.db").exists());
        }
    }

    /**
     * Writes an archive with a single entry of three bytes under the given name and returns its
     * file.
     */
    private File zip(String name, String entry) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        return file;
    }
}
