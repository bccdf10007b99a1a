/*
 * Opens plain FileOutputStreams by File or by path name, appending when append is true and
 * truncating otherwise.
 */
package net.zalsatia.imbus.application.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileOutputStreamFactory implements OutputStreamFromFileFactory {
    @Override
    public OutputStream create(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStream(file, append);
    }

    @Override
    public OutputStream create(String name, boolean append) throws FileNotFoundException {
        return new FileOutputStream(name, append);
    }
}
