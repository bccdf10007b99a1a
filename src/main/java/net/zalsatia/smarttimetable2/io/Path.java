package net.zalsatia.smarttimetable2.io;

import java.io.File;

/**
 * Performs operations on String instances that contain file or directory path information.
 * These operations are performed in a cross-platform manner.
 */
public class Path {

	/**
	 * Returns the file name and extension of the specified path string.
	 */
	public static String getFileName(String path) {
		String fileName;
		
		if (path == null) {
			return (null);
		}
		
		// Only the platform separator is searched, e.g. on Unix "dir/file.txt" gives "file.txt"
		// but "dir\file.txt" is returned whole.
		int pos = path.lastIndexOf(File.separator);
		if (pos >= 0) {
			fileName = path.substring(pos + File.separator.length());
		}
		else {
			fileName = path;
		}
		
		return fileName;
	}
	
	/**
	 * Returns the file name without extension of the specified path string.
	 */
	public static String getFileNameWithoutExtension(String path) {
		int posStart = 0;
		
		int posExt = path.lastIndexOf(".");
		
		int posPathEnd = path.lastIndexOf(File.separator);
		if (posPathEnd >= 0) {
			posStart = posPathEnd + File.separator.length();
		}
		
		// A dot before the last separator belongs to a directory, so the whole name is kept:
		// "a.b/c" gives "c"; "a/.x" gives "".
		int posEnd = (posExt < posStart) ? path.length() : posExt;
		
		String result = path.substring(posStart, posEnd);
		
		return result;
	}
	
	/**
	 * Returns the extension of the specified path string
	 */
	public static String getExtension(String path) {
		String result;
		
		int pos = path.lastIndexOf(".");
		// The result keeps the dot, "a/b.txt" gives ".txt"; a dot only in a directory name gives
		// "".
		if (pos >= 0 && pos > path.lastIndexOf(File.separator)) {
			result = path.substring(pos);
		}
		else {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Returns the directory name of the specified path string.
	 */
	public static String getDirectoryName(String path) {
		File file = new File(path);
		// Returns null when the path has no parent part, e.g. a bare file name.
		return file.getParent();
	}

}
