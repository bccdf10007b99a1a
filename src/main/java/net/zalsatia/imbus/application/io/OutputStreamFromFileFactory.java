/*
 * Opens an output stream for a File or a path name, appending or truncating, so that
 * implementations can wrap one another.
 */
package net.zalsatia.imbus.application.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface OutputStreamFromFileFactory {
    OutputStream create(File file, boolean append) throws FileNotFoundException;
    OutputStream create(String name, boolean append) throws FileNotFoundException;
}
