/*
 * File filter that accepts regular files whose extension, as Path.getExtension reports it, equals
 * the given one ignoring case, so an upper-case extension matches a lower-case one; directories
 * are never accepted.
 */
package net.zalsatia.smarttimetable2.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files having the given extension (e.g. ".db").
 */
public class BasicFileFilter implements FileFilter {

	private String extension;

	public BasicFileFilter(String extension) {
		if (extension == null)
			throw new NullPointerException("The 'extension' argument must be not null.");
		this.extension = extension;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && Path.getExtension(file.getName()).equalsIgnoreCase(extension);
	}
}
