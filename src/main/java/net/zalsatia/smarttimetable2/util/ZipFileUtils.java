/*
 * Unpacks every entry of a zip archive below a target directory. Directory entries become
 * directories, and file entries are copied through StreamUtils.copy with a 16 KB buffer after
 * their parent folders are created. Every entry path first goes through getEntryFile, which throws
 * an IOException and stops extraction at the first entry that resolves outside the target. The zip
 * file and each pair of entry streams are closed in finally blocks, even when copying fails.
 */
package net.zalsatia.smarttimetable2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.zalsatia.smarttimetable2.io.StreamUtils;

public class ZipFileUtils {
    private static final int BUFFER_SIZE = 16384;

    public static void extract(String zipFilePath, String targetDirPath) throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The mkdirs result is ignored, so a directory that cannot be created is not
                // reported here.
                if (entry.isDirectory()) {
                    File dir = getEntryFile(targetDirPath, entryName);
                    dir.mkdirs();
                } else {
                    File file = getEntryFile(targetDirPath, entryName);
                    // Parent folders are created because an archive can list a file without a
                    // separate entry for its directory.
                    file.getParentFile().mkdirs();
                    InputStream zipEntryInputStream = zipFile.getInputStream(entry);
                    // An existing file at the same path is overwritten.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        StreamUtils.copy(zipEntryInputStream, fileOutputStream, BUFFER_SIZE);
                    } finally {
                        fileOutputStream.close();
                        zipEntryInputStream.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    // Rejects entries whose names would resolve outside the target directory.
    private static File getEntryFile(String targetDirPath, String entryName) throws IOException {
        File file = new File(targetDirPath, entryName);
        // Appending the separator stops a sibling directory from passing the prefix test: with
        // target "/data/out", the entry "../out2/x" resolves to "/data/out2/x", which does not
        // start with "/data/out/".
        String targetDir = new File(targetDirPath).getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." segments and symbolic links before the comparison.
        if (!file.getCanonicalPath().startsWith(targetDir)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return file;
    }
}
