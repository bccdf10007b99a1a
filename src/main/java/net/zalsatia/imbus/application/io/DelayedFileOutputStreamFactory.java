/*
 * Wraps another OutputStreamFromFileFactory so that each stream it opens comes back as a
 * DelayedOutputStream throttled by the same delay. Both create overloads let the wrapped factory
 * open the file, then wrap the result.
 */
package net.zalsatia.imbus.application.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class DelayedFileOutputStreamFactory implements OutputStreamFromFileFactory {
    private int delay;
    private OutputStreamFromFileFactory factory;

    public DelayedFileOutputStreamFactory(OutputStreamFromFileFactory factory, int delay) {
        // A null factory is rejected here, so create cannot fail later on a missing delegate.
        if (factory == null)
            throw new NullPointerException();
        this.factory = factory;
        this.delay = delay;
    }

    @Override
    public OutputStream create(File file, boolean append) throws FileNotFoundException {
        OutputStream outputStream = factory.create(file, append);
        return new DelayedOutputStream(outputStream, delay);
    }

    @Override
    public OutputStream create(String name, boolean append) throws FileNotFoundException {
        OutputStream outputStream = factory.create(name, append);
        return new DelayedOutputStream(outputStream, delay);
    }
}
