/*
 * Checks that Path.getFileName returns a bare file name unchanged and strips a directory joined
 * with the platform separator.
 */
package net.zalsatia.smarttimetable2.io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;

public class PathTest {

    @Test
    public void fileNameOfABareNameIsTheName() {
        assertEquals("20240305123000.db", Path.getFileName("20240305123000.db"));
        assertEquals("20240305123000.db", Path.getFileName("timetable" + File.separator + "20240305123000.db"));
    }
}
